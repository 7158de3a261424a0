/*
 * Drives SettingsActivity by remote and checks that each choice is stored in pitv_settings or the
 * Session and takes effect: scale on text sizes, audio and subtitles on the player's track
 * parameters, the hidden technician fields, the server test and the support links.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

import session.Session;

public class SettingsTest extends AppTest {
    private SharedPreferences settings() {
        return tv.context.getSharedPreferences("pitv_settings", 0);
    }

    private void openSettings() {
        tv.key("MENU").waitForActivity(SettingsActivity.class);
    }

    @Test
    public void interfaceSizeChangesWhatTheScreensMeasureAndIsKept() {
        tv.signedIn("demo", "demo123");
        openSettings();
        android.widget.TextView back = (android.widget.TextView) tv.view("btnSettingsBack");
        // The back button's size in pixels at the default scale is the reference for the later
        // smaller-than checks.
        float tvSize = back.getTextSize();
        assertEquals(15 * tv.context.getResources().getDisplayMetrics().density, tvSize, 1f); // 4.5 sp at "Grande (TV)"
        tv.clickText("Tamanho da interface: Automático (TV)").clickText("Pequeno (celular)");
        // Pequeno is stored as 1.
        assertEquals(1, settings().getInt("ui_scale", 0));
        // The size must shrink by more than a fifth: for example, 15 px at density 1 must drop
        // below 12 px.
        assertTrue(((android.widget.TextView) tv.view("btnSettingsBack")).getTextSize() < tvSize * 0.8f);
        tv.clickText("Avisar sobre novas versões");
        assertFalse(settings().getBoolean("notify_updates", true));
        tv.click("btnSettingsBack").waitForActivity(MainActivity.class);
        assertTrue(((android.widget.TextView) tv.view("navTv")).getTextSize() < tvSize);
        openSettings();
        String screen = tv.screen();
        assertTrue(screen, screen.contains("Tamanho da interface: Pequeno (celular)") && screen.contains("○  Desligado"));
    }

    @Test
    public void audioAndSubtitleChoicesReachThePlayersTrackParameters() {
        tv.signedIn("demo", "demo123");
        openSettings();
        tv.clickText("Idioma de áudio preferido").clickText("Inglês");
        tv.clickText("Legendas").clickText("Desligadas");
        assertEquals("en", settings().getString("pref_audio_lang", null));
        tv.click("btnSettingsBack").waitForActivity(MainActivity.class);
        // Goes to the TV section, presses BACK and the digit 1, then waits so the player exists
        // with the saved choices applied.
        tv.click("navTv").key("BACK").key("1").waitMs(2000);
        androidx.media3.common.TrackSelectionParameters params = ((MainActivity) tv.current()).piTvPlayer.player.getTrackSelectionParameters();
        assertEquals(java.util.List.of("en"), params.preferredAudioLanguages);
        // Subtitles off is applied by disabling the whole text track type, not by a language.
        assertTrue(params.disabledTrackTypes.contains(androidx.media3.common.C.TRACK_TYPE_TEXT));
    }

    @Test
    public void technicianFieldsAppearAfterSevenTapsAndAreSaved() {
        tv.signedIn("demo", "demo123");
        openSettings();
        assertFalse(tv.screen().contains("Client ID"));
        for (int i = 0; i < 7; i++) tv.clickText("Versão do app");
        assertTrue(tv.toasts().contains("Modo técnico ativado"));
        // type(null, …) fills the field focused in the opened dialog; the client id is kept in
        // Session, not the preferences.
        tv.clickText("Client ID").type(null, "loja-9").clickText("Salvar");
        assertEquals("loja-9", Session.get(tv.context).clientId());
        tv.clickText("Heartbeat").type(null, "9000").clickText("Salvar");
        // 9000 is typed but 3600 is saved, so the heartbeat is held to at most 3600 seconds.
        assertEquals(3600, settings().getInt("heartbeat_sec", 0));
        tv.clickText("Iniciar com o sistema");
        assertTrue(settings().getBoolean("auto_start", false));
    }

    @Test
    public void connectionTestShowsTheServersAnswerOrNoAnswer() {
        tv.signedIn("demo", "demo123");
        openSettings();
        for (int i = 0; i < 7; i++) tv.clickText("Versão do app");
        tv.clickText("Testar conexão com o servidor");
        // A 401 answer still counts as reachable, and the server's message is shown after it.
        tv.waitForText("Servidor alcançável (HTTP 401): Usuário ou senha inválidos");
        tv.clickText("OK");
        Session.get(tv.context).setServer("http://127.0.0.1:9");
        tv.clickText("Testar conexão com o servidor");
        tv.waitForText("Sem resposta: Sem conexão");
    }

    @Test
    public void supportAndChannelReportOpenTheSupportScreen() {
        tv.signedIn("demo", "demo123");
        // Tunes channel 5 first so the report row can name the channel on air, Panda Kids.
        tv.click("navTv").key("BACK").key("5").waitMs(2000);
        openSettings();
        tv.clickText("Falar com o suporte").waitForActivity(SupportActivity.class);
        tv.key("BACK").waitForActivity(SettingsActivity.class);
        tv.clickText("Reportar canal com problema (Panda Kids)").waitForActivity(SupportActivity.class);
        tv.waitForText("Problema em \"Panda Kids\"");
    }
}
