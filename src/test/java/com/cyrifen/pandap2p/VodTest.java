package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.exoplayer.ExoPlayer;

import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodTitle;

import org.junit.Test;

import java.lang.reflect.Field;

import app.repo.VodRepository;

public class VodTest extends AppTest {
    private void catalogue(String user, String password) {
        tv.signedIn(user, password).click("navTv");
    }

    private void openTitle(String kindNav, int row, String name) {
        tv.signedIn("demo", "demo123").click(kindNav).waitForText("listas");
        ((androidx.recyclerview.widget.RecyclerView) tv.view("rvVodRows")).scrollToPosition(row);
        tv.waitForText(name).clickText(name).waitForActivity(VodDetailActivity.class);
    }

    private VodTitle title() {
        return (VodTitle) tv.current().getIntent().getSerializableExtra("title");
    }

    private ExoPlayer player() {
        try {
            Field f = VodPlayerActivity.class.getDeclaredField("player");
            f.setAccessible(true);
            return (ExoPlayer) f.get(tv.current());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void catalogueLoadsItsRowsAndAnAccountWithoutVodIsRefused() {
        catalogue("demo", "demo123");
        tv.click("btnOpenVod").waitForActivity(VodActivity.class);
        tv.waitForText("tvVodStatus: ");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("listas") && screen.contains("tvTitle: Fuga Veloz"));
        tv.powerOff();
        session.Session.get(tv.context).logout();
        catalogue("basic", "basic123");
        assertFalse(tv.view("btnOpenVod").isShown());
        tv.click("btnOpenVod");
        assertTrue(tv.toasts().contains("Filmes e séries não liberados para esta conta"));
        assertEquals(MainActivity.class, tv.current().getClass());
    }

    @Test
    public void chipsFilterTheRowsAndTheKindPreselects() {
        tv.signedIn("demo", "demo123").click("navSeries").waitForText("Vila Panda");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("tvVodTitle: Séries") && screen.contains("Vila Panda") && !screen.contains("tvTitle: Fuga Veloz"));
        tv.click("chipMovies").waitForText("tvTitle: Fuga Veloz");
        screen = tv.screen();
        assertTrue(screen, screen.contains("tvVodTitle: Filmes") && !screen.contains("tvTitle: Vila Panda"));
        tv.click("chipAll").waitMs(300);
        assertTrue(tv.screen().contains("tvVodTitle: Filmes e Séries"));
    }

    @Test
    public void searchShowsTheMatchingTitlesOrTheEmptyText() {
        tv.signedIn("demo", "demo123").click("navSearch").waitForActivity(VodActivity.class);
        tv.waitForText("Buscar filme ou série");
        tv.type(null, "panda").clickText("Salvar").waitForActivity(VodGridActivity.class);
        tv.waitForText("tvGridStatus: 4 títulos");
        assertTrue(tv.screen().contains("tvGridTitle: Resultados: panda"));
        tv.click("btnGridSearch").type(null, "xyz").clickText("Salvar");
        tv.waitForText("tvGridEmpty: Nada encontrado para \"xyz\"");
    }

    @Test
    public void tagGridShowsTheTitlesOfTheTag() {
        tv.signedIn("demo", "demo123");
        ((MainActivity) tv.current()).home.onCardClick(new Card.Action("vodtag_1301", "Ver todos", "🎬"));
        tv.follow();
        tv.waitForText("tvGridStatus: 2 títulos");
        assertTrue(tv.screen().contains("Risos em Família") && tv.screen().contains("O Último Verão"));
        tv.clickText("Risos em Família").waitForActivity(VodDetailActivity.class);
    }

    @Test
    public void detailShowsSeasonsAndEpisodeProgressAndThePlayerResumesOrRestarts() {
        openTitle("navSeries", 0, "Vila Panda");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("Temporada 1") && screen.contains("Temporada 2") && screen.contains("T01 E02"));
        tv.clickText("Temporada 2");
        assertFalse(tv.screen().contains("T01 E02"));
        VodEpisode second = title().getEpisodes().get(1);
        VodRepository repo = VodRepository.get(tv.context);
        repo.saveProgress(second.getId(), 20_000, 30_000);
        repo.addRecent(title(), second.getId());
        tv.key("BACK").clickText("Vila Panda").waitForActivity(VodDetailActivity.class);
        assertTrue(tv.screen(), tv.screen().contains("btnDetailPlay: ▶  Continuar T01 E02 (0:20)"));
        assertTrue(tv.screen().contains("tvEpisodeState: ▶ 66%") || tv.screen().contains("tvEpisodeState: ▶ 67%"));
        tv.click("btnDetailPlay").waitForActivity(VodPlayerActivity.class);
        assertEquals(1, tv.current().getIntent().getIntExtra("index", -1));
        tv.waitFor("resumed", () -> player().getCurrentPosition() >= 20_000, 5_000);
        tv.key("BACK").waitForActivity(VodDetailActivity.class);
        tv.click("btnDetailRestart");
        assertEquals(VodPlayerActivity.class.getName(), tv.lastStarted.getComponent().getClassName());
        assertEquals(1, tv.lastStarted.getIntExtra("index", -1));
        assertEquals(0L, ((Number) repo.getProgress(second.getId()).getFirst()).longValue());
    }

    @Test
    public void playerSavesProgressRecordsTheTitleAndEndsWithFim() {
        openTitle("navMovies", 0, "Missão Panda");
        long episode = title().getEpisodes().get(0).getId();
        tv.click("btnDetailPlay").waitForActivity(VodPlayerActivity.class);
        tv.waitFor("duration", () -> player().getDuration() > 0, 10_000);
        player().seekTo(player().getDuration() - 1_000);
        tv.waitFor("Fim", () -> tv.toasts().contains("Fim"), 15_000);
        tv.waitForActivity(VodDetailActivity.class);
        VodRepository repo = VodRepository.get(tv.context);
        assertEquals(100, repo.getProgressPercent(episode));
        assertEquals("Missão Panda", ((VodTitle) repo.getRecentTitles().get(0)).getName());
        assertTrue(tv.screen(), tv.screen().contains("btnDetailPlay: ▶  Assistir"));
        tv.key("BACK").waitForActivity(VodActivity.class);
        tv.click("chipAll").waitMs(300);
        assertTrue(tv.screen(), tv.screen().contains("tvRowTitle: Continuar assistindo"));
    }

    @Test
    public void aFailingEpisodeIsSkipped() {
        openTitle("navSeries", 1, "Sinal Instável");
        tv.click("btnDetailPlay").waitForActivity(VodPlayerActivity.class);
        tv.waitFor("error toast", () -> tv.toasts().stream().anyMatch(t -> t.startsWith("Falha ao reproduzir: ")), 15_000);
        tv.waitForText("tvVodPlayerTitle: Sinal Instável · T01 E02");
        tv.waitFor("E02 plays", () -> ((androidx.media3.ui.PlayerView) tv.view("vodPlayerView")).getPlayer().getCurrentPosition() > 0, 15_000);
    }
}
