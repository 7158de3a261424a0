/*
 * Exercises the movie and series screens through the tv harness: catalogue rows and billboard,
 * detail pages with cast and episode info, search and tag grids, access per account, and the
 * player's resume, progress saving and error skipping. Where the screen is not enough, tests read
 * app state directly: the detail activity's intent extra, the player's private ExoPlayer through
 * reflection, VodRepository progress and recents, MetaRepository and AppLog entries. Screen checks
 * match the "viewId: text" lines that tv.screen() returns.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.exoplayer.ExoPlayer;

import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodTitle;
import com.nordadex.tv.VodActivity;
import com.nordadex.tv.VodDetailActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import app.data.AppLog;
import app.repo.VodRepository;
import data.MetaRepository;

public class VodTest extends AppTest {
    /**
     * Signs in and opens the section through the given nav view. It waits until the rows adapter
     * holds more than row items, then scrolls to that row so its cards get bound, opens the named
     * title and waits for the detail screen. For example, openTitle("navSeries", 1, ...) needs at
     * least two rows.
     */
    private void openTitle(String kindNav, int row, String name) {
        tv.signedIn("demo", "demo123").click(kindNav).waitForText("listas");
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) tv.view("rvVodRows");
        // The wait must come before scrollToPosition, so the row being scrolled to already exists
        // in the adapter.
        tv.waitFor("rows", () -> rows.getAdapter().getItemCount() > row, 15_000);
        rows.scrollToPosition(row);
        tv.waitForText(name).clickText(name).waitForActivity(VodDetailActivity.class);
    }

    /**
     * Reads the title shown by the current detail activity from its "title" serializable extra, so
     * it is only valid while VodDetailActivity is on top.
     */
    private VodTitle title() {
        return (VodTitle) tv.current().getIntent().getSerializableExtra("title");
    }

    /**
     * Reads VodPlayerActivity's private player field, so the player activity must be current.
     * Reflection failures are rethrown unchecked, which lets waitFor lambdas call this.
     */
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
    public void catalogueAndDetailShowTheTitlesMetadataAndTheFocusedEpisodesInfo() {
        tv.signedIn("demo", "demo123").click("navMovies").waitForActivity(VodActivity.class);
        tv.waitFor("metadata", () -> MetaRepository.Companion.getInstance(tv.context).get(5001) != null, 15_000);
        tv.key("DPAD_DOWN").key("DPAD_DOWN");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("tvVodBillMeta: 2021 · Ação, Suspense · 1h 52min · ★ 7,6 · 14")
                && tv.view("ivVodBillLogo").isShown() && !screen.contains("tvVodBillTitle"));
        tv.key("DPAD_CENTER").waitForActivity(VodDetailActivity.class);
        tv.waitForText("tvDetailCast: Elenco: Lia Torres, Caio Brandão / Direção: Marta Siqueira");
        assertTrue(tv.click("tvDetailDescription").screen().contains("“Uma noite. Nenhuma parada.”"));
        tv.key("BACK").key("BACK").click("chipSeries").waitForText("Vila Panda").clickText("Vila Panda");
        tv.waitForText("tvDetailCast: Elenco: Rita Mello / Criação: Nina Prado, Otto Lemos");
        VodDetailActivity detail = (VodDetailActivity) tv.current();
        // Focus moves only after episodeMetas holds entries, so the info line reflects loaded
        // metadata; the same wait is repeated after the season switch.
        tv.waitFor("season 1", () -> !detail.episodeAdapter.episodeMetas.isEmpty(), 15_000);
        tv.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_RIGHT");
        assertTrue(tv.screen(), tv.screen().contains("tvEpisodeInfo: T01 E02 · O Festival / A padaria estreia no festival."));
        tv.clickText("Temporada 2");
        tv.waitFor("season 2", () -> !detail.episodeAdapter.episodeMetas.isEmpty(), 15_000);
        tv.view("rvEpisodes").requestFocus();
        assertTrue(tv.screen(), tv.screen().contains("tvEpisodeInfo: T02 E01 · Volta às Aulas / Os filhotes vão à escola."));
    }

    @Test
    public void aTitleWithoutMetadataShowsItsOwnNameAndMetaLine() {
        tv.signedIn("demo", "demo123").click("navMovies").waitForActivity(VodActivity.class);
        tv.waitFor("not found", () -> AppLog.getEntries().toString().contains("metadados: HTTP 404"), 15_000);
        tv.key("DPAD_DOWN").key("DPAD_DOWN").key("DPAD_RIGHT");
        String screen = tv.screen();
        assertTrue(screen, screen.contains("tvVodBillTitle: Missão Panda") && screen.contains("tvVodBillMeta: Filme · 2019")
                && !tv.view("ivVodBillLogo").isShown());
        tv.key("DPAD_CENTER").waitForActivity(VodDetailActivity.class).waitMs(1_000);
        screen = tv.screen();
        assertTrue(screen, screen.contains("tvDetailName: Missão Panda") && screen.contains("tvDetailMeta: FILME · 2019")
                && screen.contains("tvDetailDescription: Agentes secretos") && !screen.contains("tvDetailCast"));
    }

    @Test
    public void openVodOpensTheCatalogueOnlyForAnAccountWithVod() {
        tv.signedIn("demo", "demo123").click("navTv");
        tv.click("btnOpenVod").waitForActivity(VodActivity.class);
        tv.powerOff();
        session.Session.get(tv.context).logout();
        tv.signedIn("basic", "basic123").click("navTv");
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
    public void detailShowsEpisodeProgressAndThePlayerResumesOrRestarts() {
        openTitle("navSeries", 0, "Vila Panda");
        VodEpisode second = title().getEpisodes().get(1);
        VodRepository repo = VodRepository.get(tv.context);
        repo.saveProgress(second.getId(), 20_000, 30_000);
        repo.addRecent(title(), second.getId());
        tv.key("BACK").clickText("Vila Panda").waitForActivity(VodDetailActivity.class);
        assertTrue(tv.screen(), tv.screen().contains("btnDetailPlay: ▶  Continuar T01 E02 (0:20)"));
        // 20 000 / 30 000 is 66.67 %, so both 66 (truncated) and 67 (rounded) are accepted.
        assertTrue(tv.screen().contains("tvEpisodeState: ▶ 66%") || tv.screen().contains("tvEpisodeState: ▶ 67%"));
        tv.click("btnDetailPlay").waitForActivity(VodPlayerActivity.class);
        assertEquals(1, tv.current().getIntent().getIntExtra("index", -1));
        tv.waitFor("resumed", () -> player().getCurrentPosition() >= 20_000, 5_000);
        tv.key("BACK").waitForActivity(VodDetailActivity.class);
        // Restart is checked through tv.lastStarted, the last intent launched: index 1, and the
        // saved position reset to 0.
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
