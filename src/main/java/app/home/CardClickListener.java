/*
 * Turns a click on a home-screen control into one of several actions, chosen by the integer code
 * given at construction. All branches read state from the shared HomeController: its navigator,
 * whose target is cast to MainActivity and used to start activities, its rows list and play
 * button, and its currently focused card. Codes 0 to 7 each have a fixed action, and any other
 * code acts on whatever card is focused when the click happens.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nordadex.tv.GamesActivity;
import com.cyrifen.pandap2p.MainActivity;
import com.nordadex.tv.VodActivity;
import com.nordadex.tv.VodDetailActivity;
import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.VodTitle;

import kotlin.jvm.internal.Intrinsics;

public final class CardClickListener implements View.OnClickListener {
    /**
     * Picks the branch taken in onClick; values outside 0 to 7 fall through to the focused-card
     * dispatch in the default branch.
     */
    public final int action;
    public final HomeController owner;

    public CardClickListener(HomeController homeController, int i) {
        this.action = i;
        this.owner = homeController;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // navigator.target must be a MainActivity here and in the other branches that cast
                // it, otherwise the cast throws ClassCastException.
                Context context = (MainActivity) this.owner.navigator.target;
                context.startActivity(new Intent(context, VodActivity.class).putExtra("search", true));
                return;
            }
            case 1:
                // Returns the rows list to its first position before moving focus to the play
                // button.
                this.owner.rowsView.scrollToPosition(0);
                this.owner.playButton.requestFocus();
                return;
            case 2:
                this.owner.navigator.openCategory(null);
                return;
            case 3:
                this.owner.navigator.openVodKind("movie");
                return;
            case 4:
                this.owner.navigator.openVodKind("series");
                return;
            case 5: {
                Context context = (MainActivity) this.owner.navigator.target;
                context.startActivity(new Intent(context, GamesActivity.class));
                return;
            }
            case 6:
                ((MainActivity) this.owner.navigator.target).openSettings();
                return;
            case 7:
                // With a focused card this hands it to the owner's own card handler; without one
                // it falls back to the same openCategory(null) call as code 2.
                if (this.owner.focusedCard != null) {
                    this.owner.onCardClick(this.owner.focusedCard);
                    return;
                } else {
                    this.owner.navigator.openCategory(null);
                    return;
                }
            default:
                // The card is read at click time, not at construction, so the action follows focus
                // changes; a null card fails every instanceof test and ends in openCategory(null).
                Card card = this.owner.focusedCard;
                Context context = (MainActivity) this.owner.navigator.target;
                if (card instanceof Card.Vod) {
                    VodTitle title = ((Card.Vod) card).getTitle();
                    // Throws before any activity starts if the VOD card has no title.
                    Intrinsics.checkNotNullParameter(title, "title");
                    context.startActivity(new Intent(context, VodDetailActivity.class).putExtra("title", title));
                    return;
                } else if (card instanceof Card.Chan) {
                    // A channel card opens its channel's own category rather than the unfiltered
                    // view used by code 2.
                    this.owner.navigator.openCategory(((Card.Chan) card).getChannel().getCategory());
                    return;
                } else if (card instanceof Card.Game) {
                    context.startActivity(new Intent(context, GamesActivity.class));
                    return;
                } else {
                    this.owner.navigator.openCategory(null);
                    return;
                }
        }
    }
}
