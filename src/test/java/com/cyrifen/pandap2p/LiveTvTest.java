/*
 * Covers the live TV screen: the channel guide with its categories and favourites, tuning by typed
 * numbers and channel keys, the aspect ratio button, the on-screen display and guide text from the
 * EPG, and how the channel list is cached, refreshed and reported when empty or unreachable.
 * Several tests rewrite the saved session to point at an unreachable server, reset it and relaunch
 * the app to simulate a later start. Timing is driven by explicit waits and by advancing the main
 * looper clock.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrifen.pandap2p.model.Channel;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import session.Session;

public class LiveTvTest extends AppTest {
    private MainActivity main() {
        return (MainActivity) tv.current();
    }

    /** The live screen with channel 1 playing and the home screen closed. */
    private void watchChannelOne() {
        // Opens the guide, waits for the first channel to be listed and clicks it, which tunes it
        // and closes the guide.
        tv.signedIn("demo", "demo123");
        tv.click("navTv").waitForText("tvChannelName: Panda Notícias");
        tv.clickText("Panda Notícias");
    }

    @Test
    public void guideListsCategoriesFiltersChannelsAndRemembersTheCategory() {
        tv.signedIn("demo", "demo123").click("navTv");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("Todos os canais") && screen.contains("Favoritos")
                && screen.contains("Esportes") && screen.contains("tvCategoryName: Outros"));
        tv.clickText("Esportes");
        // The chosen category is saved by its tag id, so the guide can open on it next time.
        assertEquals("tag_2", main().repository.prefs.getString("last_category_id", null));
        screen = tv.screen();
        assertTrue(screen, screen.contains("tvSelectedCategoryTitle: ESPORTES") && screen.contains("Panda Esporte")
                && !screen.contains("tvChannelName: Panda Notícias"));
        tv.clickText("Panda Esporte");
        assertEquals("panda-esporte", main().getActiveChannel().getId());
        // Tuning a channel from the guide closes the guide.
        assertFalse(tv.screen().contains("tvSelectedCategoryTitle"));
    }

    @Test
    public void longPressOnAChannelTogglesItsFavourite() {
        tv.signedIn("demo", "demo123").click("navTv");
        // BACK closes the guide and DPAD_LEFT opens it again with the focus on the first channel
        // row, whose number text is 001.
        tv.key("BACK").key("DPAD_LEFT"); // the guide opens again on its channel rows
        assertTrue(tv.screen(), tv.screen().contains("focus: LinearLayout \"001\""));
        // Holding OK on channel 002 toggles its favourite instead of tuning it, so the guide stays
        // open on the same row.
        tv.key("DPAD_DOWN").hold("DPAD_CENTER");
        assertTrue(tv.screen().contains("tvSelectedCategoryTitle")); // the guide stays: nothing was tuned
        assertTrue(tv.screen(), tv.screen().contains("focus: LinearLayout \"002\""));
        tv.clickText("Favoritos");
        assertTrue(tv.screen().contains("tvChannelName: Panda Esporte"));
        assertTrue(main().repository.prefs.getStringSet("favorites", null).contains("panda-esporte"));
        ((androidx.recyclerview.widget.RecyclerView) tv.view("rvChannels")).getChildAt(0).performLongClick();
        tv.follow();
        assertFalse(tv.screen().contains("tvChannelName: Panda Esporte"));
    }

    @Test
    public void numbersAndChannelKeysSelectChannels() {
        watchChannelOne();
        // The typed digit is shown first and the channel is only tuned after the two-second wait,
        // when the entry times out: 3 tunes panda-cine.
        tv.key("3");
        assertTrue(tv.screen().contains("tvNumberInput: 3"));
        tv.waitMs(2000);
        assertEquals("panda-cine", main().getActiveChannel().getId());
        // Typing 9 then 9 asks for channel 99, which is not in the list, so only a toast appears
        // and panda-cine stays tuned.
        tv.key("9").key("9").waitMs(2000);
        assertTrue(tv.toasts().contains("Canal 99 não existe"));
        // From panda-cine, CHANNEL_UP tunes panda-esporte and DPAD_DOWN goes back to panda-cine.
        tv.key("CHANNEL_UP");
        assertEquals("panda-esporte", main().getActiveChannel().getId());
        tv.key("DPAD_DOWN");
        assertEquals("panda-cine", main().getActiveChannel().getId());
    }

    @Test
    public void aspectRatioCyclesAndIsSaved() {
        watchChannelOne();
        tv.click("btnAspectRatio");
        // One click moves from mode 0 to mode 1, labelled Preencher, and saves it under
        // aspect_mode.
        assertTrue(tv.screen().contains("btnAspectRatio: 📐 Preencher"));
        assertEquals(1, main().settings.prefs.getInt("aspect_mode", 0));
        // Two more clicks bring the mode back to 0, Ajustar, so the cycle wraps after three
        // clicks.
        tv.click("btnAspectRatio").click("btnAspectRatio");
        assertTrue(tv.screen().contains("btnAspectRatio: 📐 Ajustar"));
        assertEquals(0, main().settings.prefs.getInt("aspect_mode", -1));
    }

    @Test
    public void osdAndGuideShowTheEpgNowOrTheChannelTextWithoutEpg() {
        watchChannelOne();
        // The OSD shows the current EPG programme and the next one under A seguir, read from the
        // cached epg.json.
        tv.waitForText("Panda Notícias ao Vivo");
        assertTrue(tv.screen().contains("A seguir"));
        assertTrue(new File(tv.context.getCacheDir(), "epg.json").exists());
        // Channel 4 has no EPG entry, so the OSD falls back to the channel's own text and a count
        // of its sources.
        tv.key("4").waitMs(2000);
        String screen = tv.screen();
        assertTrue(screen, screen.contains("tvOsdEpgTitle: Transmissão ao vivo") && screen.contains("fonte(s)"));
        // The guide mixes both cases: an EPG programme for one channel and the fallback text for
        // channel 4.
        screen = tv.key("DPAD_LEFT").screen();
        assertTrue(screen, screen.contains("tvChannelEpg: Futebol: Panda FC x Bambu EC") && screen.contains("tvChannelEpg: Transmissão ao vivo"));
    }

    @Test
    public void channelListIsCachedAndShownOnTheNextStart() {
        tv.signedIn("demo", "demo123");
        File cache = new File(tv.context.getCacheDir(), "channels.json");
        assertTrue(cache.exists());
        // next start with every server unreachable: the cached list comes up
        Session session = Session.get(tv.context);
        // Both the server setting and the URLs stored in auth_json must be redirected, since the
        // saved sign-in carries its own API addresses.
        session.setServer("http://127.0.0.1:9");
        session.prefs.edit().putString("auth_json", session.prefs.getString("auth_json", "")
                .replace(Tv.servers().api.baseUrl(), "http://127.0.0.1:9")).apply();
        // Resetting the session makes the relaunch read the rewritten preferences, as a new start
        // would.
        Tv.resetSession();
        tv.launch().key("DPAD_CENTER").waitForActivity(MainActivity.class);
        // With every server unreachable the 9 channels can only come from channels.json.
        tv.waitFor("cached channels", () -> main().repository.channelsState.getValue().size() == 9, 5_000);
    }

    @Test
    public void emptyOrFailedChannelListShowsItsMessage() {
        tv.signedIn("demo", "demo123");
        Session session = Session.get(tv.context);
        String base = Tv.servers().api.baseUrl();
        session.setServer("http://127.0.0.1:9");
        // Deleting the cache keeps a stored list from hiding the empty download.
        new File(tv.context.getCacheDir(), "channels.json").delete();
        String json = session.prefs.getString("auth_json", "");
        // Pointing the channels URL at a search with no results gives a reply with no channels,
        // which must show the empty-list message.
        session.prefs.edit().putString("auth_json", json.replace(base + "/api/v1/channels", base + "/api/v1/vod/search?q=nada")).apply();
        Tv.resetSession();
        tv.launch().key("DPAD_CENTER").waitForActivity(MainActivity.class);
        tv.waitForText("tvErrorMessage: Lista de canais vazia");

        session = Session.get(tv.context);
        json = session.prefs.getString("auth_json", "");
        // Second start: every saved URL now points at the unreachable address, so the download
        // fails and a different message is shown.
        session.prefs.edit().putString("auth_json", json.replace(base, "http://127.0.0.1:9")).apply();
        Tv.resetSession();
        tv.launch().key("DPAD_CENTER").waitForActivity(MainActivity.class);
        tv.waitForText("tvErrorMessage: Falha ao baixar canais");
    }

    @Test
    public void channelsAreRefreshedOnTheirInterval() {
        tv.signedIn("demo", "demo123");
        tv.waitMs(500);
        long before = count("Canais sincronizados");
        // Advancing the main looper clock by 30 minutes runs the scheduled refresh, seen as one
        // more Canais sincronizados log entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        tv.waitFor("second fetch", () -> count("Canais sincronizados") > before, 10_000);
    }

    /**
     * Counts app log entries containing the text, for comparing before and after an action.
     */
    private static long count(String text) {
        return app.data.AppLog.getEntries().stream().filter(l -> String.valueOf(l).contains(text)).count();
    }

    @Test
    public void holdingOkOpensSettingsAndBackClosesTheGuide() {
        watchChannelOne();
        tv.key("DPAD_LEFT");
        assertTrue(tv.screen().contains("tvSelectedCategoryTitle"));
        tv.key("BACK");
        assertFalse(tv.screen().contains("tvSelectedCategoryTitle"));
        // After 5.5 seconds the OSD has hidden and the focus with it, so holding OK reaches the
        // player's own handler, which opens settings.
        tv.waitMs(5500); // the OSD hides, and with it the focus
        tv.hold("DPAD_CENTER").waitForActivity(SettingsActivity.class);
    }
}
