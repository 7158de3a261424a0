package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class GamesTest extends AppTest {
    private static long fetches() {
        return app.data.AppLog.getEntries().stream().filter(l -> String.valueOf(l).contains("/api/v1/events ->")).count();
    }

    @Test
    public void freshCachedBannersAreShownAndRefreshFetchesTheServers() throws Exception {
        tv.signedIn("demo", "demo123");
        session.Session.get(tv.context).setClientId("loja-7");
        Files.writeString(new File(tv.context.getCacheDir(), "banners.json").toPath(),
                "[{\"image\":\"http://127.0.0.1:9/old.png\",\"title\":\"Tabela salva\"}]");
        app.repo.BannerRepository.get(tv.context).cachedBanners = null;
        long before = fetches();
        tv.click("navGames").waitForActivity(GamesActivity.class);
        tv.waitForText("tvGamesStatus: 1 tabela(s) · atualizado agora");
        assertTrue(tv.screen().contains("tvGameTitle: Tabela salva"));
        assertEquals(before, fetches());
        tv.click("btnGamesRefresh");
        tv.waitForText("tvGamesStatus: 3 tabela(s) · atualizado agora");
        assertTrue(tv.screen().contains("tvGameTitle: Final do Campeonato"));
        assertEquals("loja-7", Tv.servers().api.lastClientId());
        tv.click("btnGamesBack").waitForActivity(MainActivity.class);
    }

    @Test
    public void withoutAnEventUrlThereIsNoGamesRowAndTheScreenSaysSo() {
        tv.signedIn("basic", "basic123").waitForText("TV ao Vivo · Todos os canais");
        assertFalse(tv.screen().contains("Jogos de hoje"));
        tv.click("navGames").waitForActivity(GamesActivity.class);
        tv.waitForText("tvGamesStatus: Nenhum jogo publicado hoje");
    }
}
