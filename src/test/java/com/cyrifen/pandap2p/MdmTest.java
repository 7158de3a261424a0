/*
 * Tests the device management channel: registration and heartbeats that carry the device status,
 * and the commands the server queues for this TV, from ping and messages to channel changes,
 * blocking, settings, logs, cache, session changes and support replies. A one-second heartbeat is
 * set before sign-in, and each command is queued for this device's id and polled for in the
 * reported results. Pushed settings are shared by every device on the server, so the test that
 * changes them restores the defaults afterwards.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubs.MdmServer;

public class MdmTest extends AppTest {
    /**
     * One management server is shared by all tests; devices and results are told apart by the TV's
     * android id.
     */
    private final MdmServer mdm = Tv.servers().mdm;

    private MainActivity main() {
        return (MainActivity) tv.current();
    }

    /** Signed in with a one-second heartbeat. */
    private void registered() {
        // The heartbeat is set to one second before sign-in so commands and replies are picked up
        // within the waits below.
        tv.context.getSharedPreferences("pitv_settings", 0).edit().putInt("heartbeat_sec", 1).apply();
        tv.signedIn("demo", "demo123");
        tv.waitFor("registration", () -> mdm.devices().containsKey(tv.androidId), 15_000);
    }

    /** Queues a command for this TV and waits for its result. */
    private Map<String, Object> command(String type, Map<String, Object> payload) {
        // Queues the command, waits up to 15 seconds for a result with its id and returns that
        // result map.
        String id = mdm.queueCommand(tv.androidId, type, payload);
        tv.waitFor(type + " result", () -> result(id) != null, 15_000);
        return result(id);
    }

    private Map<String, Object> result(String id) {
        // Linear scan by command_id; null until the device has reported on that command.
        for (Map<String, Object> r : mdm.results()) if (id.equals(r.get("command_id"))) return r;
        return null;
    }

    @Test
    public void deviceRegistersAndSendsItsStatusInHeartbeats() {
        registered();
        // At least one heartbeat must arrive before the device record holds the status fields
        // checked below.
        tv.waitFor("heartbeat", () -> ((Number) mdm.devices().get(tv.androidId).get("heartbeats")).intValue() > 0, 10_000);
        String device = new Gson().toJson(mdm.devices().get(tv.androidId));
        assertTrue(device, device.contains("\"username\":\"demo\"") && device.contains("\"player_state\"")
                && device.contains("\"app_settings\"") && device.contains("\"is_tv\""));
        assertFalse(main().settings.getDeviceToken().isEmpty());
    }

    @Test
    public void pingMessageAndUnsupportedCommandsAreAnswered() {
        registered();
        assertEquals("pong", command("PING", Map.of()).get("message"));
        // Some results arrive with via set to ack, so the device answers through more than one
        // path.
        tv.waitFor("ack", () -> mdm.results().stream().anyMatch(r -> "ack".equals(r.get("via"))), 10_000);
        // A toast style shows the text as a toast, while a message with a title is shown on
        // screen.
        command("MESSAGE", Map.of("text", "Manutenção às 22h", "style", "toast"));
        assertTrue(tv.toasts().contains("Manutenção às 22h"));
        command("MESSAGE", Map.of("title", "Aviso", "text", "Nova grade amanhã"));
        assertTrue(tv.screen().contains("Nova grade amanhã"));
        // An unknown command type still gets a result, marked unsupported.
        assertEquals("unsupported", command("SELF_DESTRUCT", Map.of()).get("result"));
    }

    @Test
    public void playChannelSelectsByNumberOrReportsAnUnknownChannel() {
        registered();
        // Number 5 tunes panda-kids and a channel_id selects directly; number 404 matches no
        // channel and returns an error.
        assertEquals("ok", command("PLAY_CHANNEL", Map.of("number", 5)).get("result"));
        assertEquals("panda-kids", main().getActiveChannel().getId());
        assertEquals("ok", command("PLAY_CHANNEL", Map.of("channel_id", "panda-esporte")).get("result"));
        assertEquals("panda-esporte", main().getActiveChannel().getId());
        Map<String, Object> unknown = command("PLAY_CHANNEL", Map.of("number", 404));
        assertEquals("error", unknown.get("result"));
        assertEquals("canal não encontrado", unknown.get("message"));
    }

    @Test
    public void blockShowsTheReasonAndDeviceCodeUntilUnblocked() {
        registered();
        command("BLOCK", Map.of("reason", "Pagamento pendente"));
        String screen = tv.screen();
        // The block screen shows the reason followed by the formatted activation code of this
        // device.
        assertTrue(screen, screen.contains("tvBlockedReason: Pagamento pendente / Código do dispositivo: "
                + app.data.DeviceInfo.formattedActivationCode(tv.context)));
        // With a one-second heartbeat, 2.5 seconds cover several heartbeats, and the block must
        // survive them.
        tv.waitMs(2500); // heartbeats go on: the block stays
        assertTrue(tv.screen().contains("tvBlockedReason: Pagamento pendente"));
        // A typed channel number is ignored while blocked, so no channel becomes active.
        tv.key("5");
        assertEquals(null, main().getActiveChannel());
        command("UNBLOCK", Map.of());
        assertFalse(tv.screen().contains("tvBlockedReason"));
        // A block set on the server, without a command, reaches the TV through the heartbeat.
        mdm.setBlocked(tv.androidId, true, "Contrato suspenso");
        tv.waitForText("tvBlockedReason: Contrato suspenso");
    }

    @Test
    public void aBlockedDeviceDoesNotPlayFromHomeOrAfterAnEngineRestart() {
        registered();
        command("PLAY_CHANNEL", Map.of("number", 1));
        tv.waitFor("playing", () -> "playing".equals(main().mdm.playerState), 20_000);
        command("BLOCK", Map.of("reason", "Pagamento pendente"));
        tv.key("BACK").click("navTv").waitMs(3000);
        // An empty player URL means nothing plays: neither opening the live screen nor restarting
        // the engine resumes playback while blocked.
        assertEquals("", main().piTvPlayer.currentUrl);
        command("RESTART_ENGINE", Map.of());
        tv.waitMs(3000);
        assertEquals("", main().piTvPlayer.currentUrl);
        assertTrue(tv.screen().contains("tvBlockedReason: Pagamento pendente"));
    }

    @Test
    public void remoteSettingsAreKeptInTheirRanges() {
        registered();
        // Out-of-range values are clamped: an OSD timeout of 100 becomes 30 and a buffer of 1
        // becomes 3.
        Map<String, Object> changed = command("SET_SETTING", Map.of("osd_timeout_sec", 100, "player_buffer_sec", 1, "aspect_mode", 2));
        assertEquals("ok", changed.get("result"));
        assertEquals(30, main().settings.prefs.getInt("osd_timeout_sec", 0));
        assertEquals(3, main().settings.prefs.getInt("player_buffer_sec", 0));
        try {
            // Pushed settings carry version 7, and the device stores that version once it applies
            // them.
            mdm.pushSettings(Map.of("p2p_timeout_sec", 45, "channels_refresh_min", 60, "show_stats", false), 7);
            tv.waitFor("pushed settings", () -> main().settings.prefs.getLong("remote_cfg_version", 0) == 7, 10_000);
            assertEquals(45, main().settings.prefs.getInt("p2p_timeout_sec", 0));
            assertEquals(60, main().settings.prefs.getInt("channels_refresh_min", 0));
            assertFalse(main().settings.prefs.getBoolean("show_stats", true));
        } finally {
            // the stand-in pushes its settings to every device: leave the defaults for the other tests
            mdm.pushSettings(Map.of("p2p_timeout_sec", 20, "channels_refresh_min", 30, "show_stats", true), 8);
        }
    }

    @Test
    public void logsAreUploadedAndCleared() {
        registered();
        // LOGS uploads the app log, which must contain the registration entry; CLEAR_LOG then
        // empties the local log.
        command("LOGS", Map.of());
        tv.waitFor("uploaded log", () -> mdm.logs().containsKey(tv.androidId), 10_000);
        assertTrue(String.join("\n", mdm.logs().get(tv.androidId)).contains("Dispositivo registrado"));
        command("CLEAR_LOG", Map.of());
        assertFalse(app.data.AppLog.getEntries().stream().anyMatch(l -> String.valueOf(l).contains("Dispositivo registrado")));
    }

    @Test
    public void reloadReauthAndClearCacheReportTheirResult() throws Exception {
        registered();
        assertEquals("ok", command("RELOAD_CHANNELS", Map.of()).get("result"));
        assertEquals("ok", command("REAUTH", Map.of()).get("result"));
        // A marker file in the cache directory must be removed by CLEAR_CACHE, while the channel
        // list cache is kept.
        java.io.File marker = new java.io.File(tv.context.getCacheDir(), "poster.tmp");
        assertTrue(marker.createNewFile());
        assertEquals("ok", command("CLEAR_CACHE", Map.of()).get("result"));
        assertFalse(marker.exists());
        assertTrue(new java.io.File(tv.context.getCacheDir(), "channels.json").exists());
    }

    @Test
    public void supportRepliesShowAToastOnce() {
        registered();
        // One support reply shows one toast, and the count of such toasts stays at 1 after 2.5
        // more seconds of heartbeats.
        mdm.addReply(tv.androidId, "Olá, já verificamos", "Ana");
        tv.waitFor("support toast", () -> tv.toasts().contains("💬 O suporte respondeu (1). Veja em Configurações › Suporte"), 10_000);
        tv.waitMs(2500);
        assertEquals(1, tv.toasts().stream().filter(t -> t.startsWith("💬")).count());
    }

    @Test
    public void setServerAndLogoutChangeTheSession() {
        registered();
        // The result message names the key that changed, and later API requests carry the new
        // client id in the X-Client-Id header.
        Map<String, Object> r = command("SET_SERVER", Map.of("client_id", "loja-42"));
        assertEquals("client_id", r.get("message"));
        assertEquals("loja-42", session.Session.get(tv.context).clientId());
        tv.waitFor("X-Client-Id", () -> "loja-42".equals(Tv.servers().api.lastClientId()), 10_000);
        // LOGOUT is queued without waiting for its result, because it switches to the login screen
        // and clears the saved password.
        mdm.queueCommand(tv.androidId, "LOGOUT", Map.of());
        tv.waitForActivity(LoginActivity.class);
        assertEquals("", session.Session.get(tv.context).password());
    }
}
