/*
 * Checks that launching without a session shows SplashActivity first, which then gives way to
 * LoginActivity.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void launcherShowsSplashThenLoginWithoutSession() {
        tv.launch();
        assertEquals(SplashActivity.class, tv.current().getClass());
        tv.waitForActivity(LoginActivity.class);
    }
}
