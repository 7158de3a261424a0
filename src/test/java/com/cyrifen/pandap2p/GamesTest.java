/*
 * Drives the weekly football schedule screen on a simulated TV: each test signs in, opens the
 * Jogos screen from the navigation bar and checks what its views show. Correctness is read from
 * the rendered screen text, from which activity is on top, and from how many football requests the
 * app log records. The live match, the tables of the day, the refresh button and an account
 * without football data are each covered, and a match's channel line is followed into the live
 * player.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordadex.tv.GamesActivity;

import org.junit.Test;

import java.io.File;

public class GamesTest extends AppTest {
    /**
     * Counts app log entries that contain the path followed by " ->", which gives the number of
     * logged requests to that path; the tests compare counts taken before and after an action
     * rather than relying on an absolute total.
     */
    private static long fetches(String path) {
        return app.data.AppLog.getEntries().stream().filter(l -> String.valueOf(l).contains(path + " ->")).count();
    }

    /** Signs in as demo and opens Jogos once the guide and the day's tables are cached. */
    private void openWeek() {
        tv.signedIn("demo", "demo123");
        // Both cache files must exist before the screen opens, so that it starts from the cached
        // guide and tables; the wait gives up after 15 seconds.
        tv.waitFor("guide and tables cached", () -> new File(tv.context.getCacheDir(), "epg.json").exists()
                && new File(tv.context.getCacheDir(), "banners.json").exists(), 15_000);
        tv.click("navGames").waitForActivity(GamesActivity.class);
        // This status line only appears once the week is loaded, with 8 matches of which 1 is
        // live, so every test in this class starts from the same data.
        tv.waitForText("tvGamesStatus: 8 jogos na semana · 1 ao vivo");
    }

    @Test
    public void aMatchShowsWhereToWatchAndItsChannelPlaysOnTheLiveScreen() {
        openWeek();
        // the live match comes first, takes the focus and fills the detail panel
        tv.waitForText("focus: LinearLayout");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("tvDetailHome: Panda FC") && screen.contains("TextView: Hoje / ") && screen.contains(" jogos · 1 ao vivo")
                && screen.contains("sem jogos") && screen.contains("🔴 Ao vivo agora"));
        assertTrue(screen, screen.contains("tvDetailAway: Bambu EC") && screen.contains("tvDetailScore: 1 - 0")
                && screen.contains("tvDetailStatus: AO VIVO 45'") && screen.contains("tvDetailVenue: 🏟 Arena do Bambuzal · São Paulo")
                && screen.contains("tvDetailRecords: Campanha: PAN 8V 2E 1D  ·  BAM 7V 3E 1D"));
        // The detail panel lists each channel showing the match, and the Canal Local line is the
        // one clicked below.
        assertTrue(screen, screen.contains("▶  Panda Esporte / ") && screen.contains(" · Futebol: Panda FC x Bambu EC")
                && screen.contains("▶  Canal Local / "));
        // the next row is a finished match
        tv.key("DPAD_DOWN");
        screen = tv.screen();
        assertTrue(screen, screen.contains("tvDetailHome: Leões do Norte") && screen.contains("tvDetailScore: 2 - 2")
                && screen.contains("tvDetailStatus: FIM DE JOGO") && screen.contains("Jogo encerrado."));
        tv.key("DPAD_UP");
        assertTrue(tv.screen().contains("tvDetailHome: Panda FC"));
        // Clicking a channel line leaves the games screen and opens the live player tuned to that
        // channel.
        tv.clickText("Canal Local").waitForActivity(MainActivity.class);
        MainActivity main = (MainActivity) tv.current();
        assertEquals("canal-local", main.getActiveChannel().getId());
        assertFalse(main.isHomeVisible());
        tv.waitFor("playing", () -> "playing".equals(main.mdm.playerState), 20_000);
        assertTrue(main.piTvPlayer.currentUrl.endsWith("/media/ch7.wav"));
        // Only one activity is left on the stack, so the games screen is closed rather than kept
        // under the player.
        assertEquals(1, tv.stack.size());
        // The three-second pause lets playback settle before OK is pressed, and OK must then
        // behave as on any channel by opening the guide without changing the tuned channel.
        tv.waitMs(3000).key("DPAD_CENTER"); // OK opens the guide, as for any channel
        assertTrue(tv.screen().contains("tvSelectedCategoryTitle"));
        assertEquals("canal-local", main.getActiveChannel().getId());
    }

    @Test
    public void tablesOfTheDayShowTheBannersAndRefreshFetchesTheWeekAgain() {
        openWeek();
        // Baseline taken after the week has already loaded, so the refresh below has to add
        // exactly one more request.
        long before = fetches("/api/v1/football");
        tv.click("btnGamesTables");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("tvGamesTitle: Tabelas do dia") && screen.contains("tvGameTitle: Final do Campeonato")
                && screen.contains("tvGameTitle: Clássico de Domingo") && !screen.contains("tvDetailHome"));
        // Refresh must trigger exactly one new request to the football endpoint and then redraw
        // the same week with the tables still present.
        tv.click("btnGamesRefresh").waitFor("refresh", () -> fetches("/api/v1/football") == before + 1, 15_000);
        tv.waitForText("tvGamesStatus: 8 jogos na semana");
        assertTrue(tv.screen().contains("tvGameTitle: Final do Campeonato"));
        // Switching back to the Hoje tab brings back the live section, so refreshing did not lose
        // the match list.
        tv.clickText("Hoje");
        assertTrue(tv.screen().contains("🔴 Ao vivo agora"));
        tv.click("btnGamesBack").waitForActivity(MainActivity.class);
    }

    @Test
    public void withoutFootballDataTheScreenSaysSo() {
        // The basic account has no football data: its home screen has no games row and the Jogos
        // screen only shows the failure message.
        tv.signedIn("basic", "basic123").waitForText("TV ao Vivo · Todos os canais");
        assertFalse(tv.screen().contains("Jogos de hoje"));
        tv.click("navGames").waitForActivity(GamesActivity.class);
        tv.waitForText("tvGamesStatus: Não foi possível carregar a agenda. Aperte ↻ atualizar.");
        String screen = tv.screen();
        assertFalse(screen, screen.contains("Tabelas do dia") || screen.contains("tvDetailHome"));
        // Zero logged requests shows that the failure message here comes without the screen ever
        // asking the football endpoint.
        assertEquals(0, fetches("/api/v1/football"));
    }
}
