/*
 * Checks the home screen after sign-in: the order of its rows, the billboard that follows the
 * focused card, the account line, what each kind of card opens, the navigation bar and the remote
 * keys. Preferences for favourites and the last channel are written before sign-in so the
 * favourites row and the filtering of the adult channel can be tested. Rows arrive asynchronously,
 * so tests first wait for the last VOD row and the games row before reading the adapter.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.Row;
import com.nordadex.tv.VodDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeTest extends AppTest {
    private MainActivity main() {
        return (MainActivity) tv.current();
    }

    /**
     * Reads row ids straight from the home adapter in display order, so assertions compare the
     * exact layout rather than what happens to be on screen.
     */
    private List<String> rowIds() {
        List<String> ids = new ArrayList<>();
        for (Row row : main().home.rowAdapter.rows) ids.add(row.getId());
        return ids;
    }

    private void home() {
        // The favourite and the last channel must be saved before sign-in so the home screen reads
        // them when it builds its rows; canal-adulto as last channel checks that it still never
        // appears on any card.
        tv.context.getSharedPreferences("pitv_prefs", 0).edit()
                .putStringSet("favorites", Set.of("panda-kids")).putString("last_channel_id", "canal-adulto").apply();
        tv.signedIn("demo", "demo123");
        // The vod_201 row comes last and games first, so once both are present the whole row list
        // is complete.
        tv.waitFor("VOD and game rows", () -> rowIds().contains("vod_201") && rowIds().contains("games"), 15_000);
    }

    @Test
    public void rowsComeInOrderWithoutAdultContent() {
        home();
        // Games first, then two VOD rows, favourites, all channels, one row per category ending
        // with cat_outros, and the remaining VOD rows.
        assertEquals(List.of("games", "vod_101", "vod_102", "fav", "tv_all", "cat_tag_1", "cat_tag_4", "cat_tag_2",
                "cat_tag_3", "cat_tag_5", "cat_outros", "vod_1301", "vod_902", "vod_201"), rowIds());
        for (Row row : main().home.rowAdapter.rows) {
            for (Card card : row.getCards()) {
                assertFalse(row.getId(), card instanceof Card.Chan && ((Card.Chan) card).getChannel().getId().equals("canal-adulto"));
            }
        }
        // Index 3 is the fav row in the order above; with one saved favourite it holds exactly one
        // card.
        Row fav = main().home.rowAdapter.rows.get(3);
        assertEquals(1, fav.getCards().size());
        Row all = main().home.rowAdapter.rows.get(4);
        // The all-channels row ends with the guide action card; the comparison relies on
        // Card.Action equality over id, label and icon.
        assertEquals(new Card.Action("guide", "Guia completo", "📋"), all.getCards().get(all.getCards().size() - 1));
    }

    @Test
    public void billboardFollowsTheFocusedCardAndAccountLineShowsDaysLeft() {
        home();
        assertTrue(tv.screen(), tv.screen().contains("tvHomeAccount: demo / 30 dias"));
        // Two presses down move the focus onto a film card, which the billboard labels FILME; one
        // press right moves to the next film and the title follows.
        tv.key("DPAD_DOWN").key("DPAD_DOWN");
        assertTrue(tv.screen(), tv.screen().contains("tvBillLabel: FILME"));
        tv.key("DPAD_RIGHT");
        assertTrue(tv.screen().contains("tvBillTitle: Missão Panda"));
        tv.click("btnBillInfo").waitForActivity(VodDetailActivity.class);
        assertTrue(tv.screen().contains("tvDetailName: Missão Panda"));
    }

    @Test
    public void anAccountEndingTomorrowHasOneDayLeft() {
        // The basic account ends the next day, which the account line rounds to 1 dias.
        tv.signedIn("basic", "basic123").waitForText("tvHomeAccount: basic / 1 dias");
    }

    @Test
    public void cardClickOpensWhatTheCardHolds() {
        home();
        tv.clickText("Final do Campeonato").waitForActivity(com.nordadex.tv.GamesActivity.class);
        tv.key("BACK").waitForActivity(MainActivity.class);
        tv.clickText("Fuga Veloz").waitForActivity(VodDetailActivity.class);
        tv.key("BACK").waitForActivity(MainActivity.class);
        // onCardClick is called directly with an all_tag_2 action, which opens the guide filtered
        // to the ESPORTES category.
        main().home.onCardClick(new Card.Action("all_tag_2", "Ver todos (1)", "📋"));
        assertTrue(tv.screen().contains("tvSelectedCategoryTitle: ESPORTES"));
        // The first BACK closes the guide and the second returns to home.
        tv.key("BACK").key("BACK");
        assertTrue(main().isHomeVisible());
        ((androidx.recyclerview.widget.RecyclerView) tv.view("rvHomeRows")).scrollToPosition(3);
        tv.waitMs(100).clickText("Panda Kids");
        assertFalse(main().isHomeVisible());
        assertEquals("panda-kids", main().getActiveChannel().getId());
    }

    @Test
    public void navigationBarOpensEachPlace() {
        home();
        // Search, Movies, Series and Games are driven by VodTest and GamesTest
        tv.click("navSettings").waitForActivity(SettingsActivity.class);
        tv.key("BACK").waitForActivity(MainActivity.class);
        tv.click("navHome");
        // Choosing home puts the focus on the billboard play button.
        assertTrue(tv.screen(), tv.screen().contains("focus: btnBillPlay"));
        tv.click("navTv");
        assertFalse(main().isHomeVisible());
        assertTrue(tv.screen().contains("tvSelectedCategoryTitle"));
    }

    @Test
    public void homeKeysOpenSettingsAndTheGuideAndBackTwiceExits() {
        home();
        tv.key("MENU").waitForActivity(SettingsActivity.class);
        tv.key("BACK").waitForActivity(MainActivity.class);
        tv.key("GUIDE");
        assertTrue(tv.screen().contains("tvSelectedCategoryTitle"));
        tv.key("BACK").key("BACK");
        assertTrue(main().isHomeVisible());
        // The first BACK on home only warns with a toast; the second one closes the app and
        // empties the activity stack.
        tv.key("BACK");
        assertTrue(tv.toasts().contains("Pressione Voltar novamente para sair do VELORA"));
        tv.key("BACK");
        assertTrue(tv.stack.isEmpty());
    }
}
