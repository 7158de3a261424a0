package com.cyrifen.pandap2p;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts like a fresh install on a TV, with the stand-in servers running. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Tv tv;

    @Before
    public void freshInstall() throws Exception {
        Tv.resetApp();
        tv = new Tv();
    }

    /** Closes the activities, which stops their players, loops and engine. */
    @After
    public void powerOff() {
        tv.powerOff();
    }
}
