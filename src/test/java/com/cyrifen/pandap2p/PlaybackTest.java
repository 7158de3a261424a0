/*
 * Checks channel playback on the live screen: an HTTP channel, falling back to a second source,
 * every source failing with a retry, a P2P channel played through the local engine, and stopping
 * and replaying when the activity is paused and resumed. Each test tunes by typing a number and
 * judges the result from the player state, its URL, the stats line and toasts.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlaybackTest extends AppTest {
    private MainActivity main() {
        return (MainActivity) tv.current();
    }

    private void play(String number) {
        // The guide is opened and closed with BACK so the number keys reach the player; the
        // two-second wait lets the typed number be applied.
        tv.signedIn("demo", "demo123").click("navTv").key("BACK");
        tv.key(number).waitMs(2000);
    }

    private void waitPlaying() {
        tv.waitFor("playing", () -> "playing".equals(main().mdm.playerState), 20_000);
    }

    @Test
    public void httpChannelConnectsAndPlays() {
        play("1");
        waitPlaying();
        String screen = tv.screen();
        // An HTTP channel shows HTTP on the stats line and no loading status once playing.
        assertTrue(screen, screen.contains("tvP2PStats: ⚡ HTTP") && !screen.contains("tvLoadingStatus"));
        assertEquals(Tv.servers().api.baseUrl() + "/media/ch1.wav", main().piTvPlayer.currentUrl);
    }

    @Test
    public void failedSourceFallsBackToTheNextOne() {
        // Channel 2's first source fails, a toast announces the next HTTP try, and playback ends
        // on that second source.
        play("2");
        waitPlaying();
        assertTrue(tv.toasts().toString(), tv.toasts().contains("HTTP falhou (Source error). Tentando HTTP..."));
        assertTrue(main().piTvPlayer.currentUrl.endsWith("/media/ch2.wav"));
    }

    @Test
    public void allSourcesFailingShowsTheErrorAndRetryTriesAgain() {
        // Channel 9 has no working source; Retry shows loading again and ends with the same error.
        play("9");
        tv.waitForText("tvErrorMessage: Nenhuma fonte respondeu para este canal");
        tv.click("btnRetry");
        tv.waitForText("tvLoadingStatus");
        tv.waitForText("tvErrorMessage: Nenhuma fonte respondeu para este canal");
    }

    @Test
    public void p2pChannelPlaysThroughTheEngineAndShowsItsStatsUntilAnHttpChannelPlays() {
        play("3");
        waitPlaying();
        // A P2P channel is played from a loopback URL served by the engine, and its stats line
        // starts with P2P.
        assertTrue(main().piTvPlayer.currentUrl.startsWith("http://127.0.0.1:"));
        tv.waitFor("stats", () -> ((android.widget.TextView) tv.view("tvP2PStats")).getText().toString().startsWith("⚡ P2P | "), 10_000);
        tv.key("1").waitMs(2000);
        waitPlaying();
        tv.waitMs(3000);
        // After switching to HTTP channel 1 the stats line must read HTTP again, so the P2P stats
        // stop updating.
        assertTrue(tv.screen(), tv.screen().contains("tvP2PStats: ⚡ HTTP\n"));
    }

    @Test
    public void leavingTheScreenStopsAndReturningReplays() {
        play("1");
        waitPlaying();
        // Pausing the top activity stops the player and clears its URL; resuming starts playback
        // again.
        tv.stack.get(tv.stack.size() - 1).pause();
        assertEquals("paused", main().mdm.playerState);
        assertEquals("", main().piTvPlayer.currentUrl);
        tv.stack.get(tv.stack.size() - 1).resume();
        waitPlaying();
    }
}
