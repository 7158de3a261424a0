/*
 * Checks HybridResolver's retry rule: a failing local URL is retried four times on the same
 * source, each time with a retry job pending, and the fifth failure moves to the next source.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import java.util.List;

import app.hybrid.HybridResolver;
import app.hybrid.PlaybackReady;
import kotlin.Pair;

public class ResolverTest extends AppTest {
    /**
     * Returns the newest event in the resolver's replay cache, and throws when nothing has been
     * emitted yet.
     */
    private Object last(HybridResolver s) {
        List<Object> cache = s.getEvents().getReplayCache();
        return cache.get(cache.size() - 1);
    }

    @Test
    public void aFailingLocalUrlIsRetriedFourTimesBeforeTheNextSource() {
        HybridResolver s = new HybridResolver(20_000);
        s.sources = List.of(new Pair<>("tvbus://canal", "P2P"), new Pair<>("http://127.0.0.1:9/ao-vivo.m3u8", "HLS"));
        s.sourceIndex = 0;
        for (int i = 1; i <= 4; i++) {
            s.localUrl = "http://127.0.0.1:9/local";
            s.onPlayerFailed("falhou");
            assertEquals(i, s.retryCount);
            assertEquals(0, s.sourceIndex);
            assertNotNull(s.retryJob);
        }
        // retryCount is already 4, so this failure advances sourceIndex to the HLS entry and emits
        // PlaybackReady.
        s.onPlayerFailed("falhou de novo");
        assertEquals(1, s.sourceIndex);
        PlaybackReady ready = (PlaybackReady) last(s);
        assertEquals("http://127.0.0.1:9/ao-vivo.m3u8", ready.playbackUrl);
    }
}
