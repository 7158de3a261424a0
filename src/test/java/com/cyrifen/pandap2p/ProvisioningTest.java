/*
 * Checks provisioning: an intent to ProvisioningActivity carrying a token and settings is applied
 * only when the token matches the saved provisioning key, and then starts the app signed in.
 * Out-of-range values are clamped and the username is trimmed. A boot broadcast only opens the
 * splash screen when auto start is on.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;

import session.Session;

public class ProvisioningTest extends AppTest {
    private SharedPreferences settings() {
        return tv.context.getSharedPreferences("pitv_settings", 0);
    }

    /**
     * Builds an intent carrying every supported extra; heartbeat 9999, P2P timeout 1 and a spaced
     * username check clamping and trimming.
     */
    private Intent provisioning(String token) {
        return new Intent(tv.context, ProvisioningActivity.class).putExtra("token", token)
                .putExtra("server", Tv.servers().api.baseUrl()).putExtra("mdm_server", Tv.servers().mdm.baseUrl())
                .putExtra("client_id", "loja-1").putExtra("username", " demo ").putExtra("password", "demo123")
                .putExtra("heartbeat_sec", 9999).putExtra("auto_start", true).putExtra("p2p_timeout_sec", 1)
                .putExtra("provisioning_key", "chave-nova");
    }

    @Test
    public void anIntentWithoutTheSavedKeyChangesNothing() {
        // With no saved key even an empty token is refused: no activity stays open, no setting
        // changes and the refusal is logged.
        tv.start(provisioning(""));
        assertTrue(tv.stack.isEmpty());
        assertEquals("", Session.get(tv.context).username());
        assertFalse(settings().contains("heartbeat_sec"));
        assertTrue(app.data.AppLog.getEntries().toString().contains("Intent de provisionamento recusado"));
        // With a saved key a wrong token is also refused.
        settings().edit().putString("provisioning_key", "segredo").apply();
        tv.start(provisioning("errado"));
        assertEquals("", Session.get(tv.context).username());
    }

    @Test
    public void theRightTokenAppliesEachExtraAndStartsTheAppSignedIn() {
        settings().edit().putString("provisioning_key", "segredo").apply();
        tv.start(provisioning("segredo"));
        // The toast lists the applied extras in the order they were processed.
        assertTrue(tv.toasts().get(0), tv.toasts().get(0).startsWith("Provisionamento aplicado: server, mdm_server, client_id, username, password, heartbeat_sec, auto_start, p2p_timeout_sec, provisioning_key"));
        Session s = Session.get(tv.context);
        assertEquals(Tv.servers().api.baseUrl(), s.getServer());
        assertEquals(Tv.servers().mdm.baseUrl(), s.prefs.getString("mdm_server", null));
        assertEquals("loja-1", s.clientId());
        assertEquals("demo", s.username());
        assertEquals("demo123", s.password());
        // A heartbeat of 9999 is clamped to 3600 and a P2P timeout of 1 is raised to 3.
        assertEquals(3600, settings().getInt("heartbeat_sec", 0));
        assertTrue(settings().getBoolean("auto_start", false));
        assertEquals(3, settings().getInt("p2p_timeout_sec", 0));
        assertEquals("chave-nova", settings().getString("provisioning_key", null));
        // After applying, the splash screen opens and leads to the main screen, which loads
        // channels with the provisioned account.
        tv.waitForActivity(SplashActivity.class).key("DPAD_CENTER").waitForActivity(MainActivity.class);
        tv.waitFor("channels", () -> !((MainActivity) tv.current()).repository.channelsState.getValue().isEmpty(), 15_000);
    }

    @Test
    public void bootOpensTheSplashOnlyWithAutoStart() {
        // The broadcast is limited to the app's package; without auto start, boot opens nothing.
        tv.context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(tv.context.getPackageName()));
        tv.follow();
        assertTrue(tv.stack.isEmpty());
        settings().edit().putBoolean("auto_start", true).apply();
        tv.context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(tv.context.getPackageName()));
        tv.follow();
        tv.waitForActivity(SplashActivity.class);
    }
}
