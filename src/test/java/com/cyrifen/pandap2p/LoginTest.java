/*
 * Exercises the login screen against the API server: password sign-in that is remembered on the
 * next start, the messages for empty fields, a wrong password, an expired subscription and no
 * connection, and activation by device code. Each test opens the advanced section to type the
 * server address before signing in.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.data.DeviceInfo;

import org.junit.Test;

import session.Session;

public class LoginTest extends AppTest {
    private void openLogin() {
        tv.launch().key("DPAD_CENTER").waitForActivity(LoginActivity.class);
        // The server field sits under the advanced section, so it must be opened before typing the
        // API address.
        tv.click("btnAdvanced").type("etServer", Tv.servers().api.baseUrl());
    }

    @Test
    public void passwordSignInOpensMainAndTheNextStartSkipsLogin() {
        openLogin();
        // The spaces around the username are trimmed before it is saved, as the assertion on demo
        // shows.
        tv.type("etUsername", " demo ").type("etPassword", "demo123").click("btnLogin");
        tv.waitForActivity(MainActivity.class);
        Session session = Session.get(tv.context);
        assertEquals("demo", session.username());
        assertEquals("demo123", session.password());
        assertTrue(session.auth.getValue().isSuccess());

        // With a saved successful session, a new start goes straight to the main screen.
        tv.launch().key("DPAD_CENTER").waitForActivity(MainActivity.class);
    }

    @Test
    public void emptyFieldsAndRefusedPasswordStayOnLoginWithTheMessage() {
        openLogin();
        tv.type("etUsername", "demo").click("btnLogin");
        tv.waitForText("tvLoginStatus: Informe usuário e senha");
        tv.type("etPassword", "errada").click("btnLogin");
        tv.waitForText("tvLoginStatus: Usuário ou senha inválidos");
        assertEquals(LoginActivity.class, tv.current().getClass());
        // The old account signs in with a valid password but its subscription has expired.
        tv.type("etUsername", "old").type("etPassword", "old123").click("btnLogin");
        tv.waitForText("tvLoginStatus: Assinatura expirada");
        // After a failed connection both buttons must be enabled again so the user can retry.
        tv.type("etServer", "127.0.0.1:1").click("btnLogin");
        tv.waitForText("Sem conexão");
        assertTrue(tv.view("btnLogin").isEnabled() && tv.view("btnActivate").isEnabled());
    }

    @Test
    public void activationByDeviceCodeOpensMainInCodeMode() {
        openLogin();
        tv.click("btnActivate");
        tv.waitForText("Aparelho não ativado");
        // Registering this device's activation code for demo on the server turns the same button
        // press into a successful sign-in.
        Tv.servers().api.addActivationCode(DeviceInfo.activationCode(tv.context), "demo");
        tv.click("btnActivate").waitForActivity(MainActivity.class);
        assertEquals("code", Session.get(tv.context).loginMode());
    }
}
