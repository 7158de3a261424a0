/*
 * Binds a row's cards to two holder types chosen by getItemViewType, which onCreateViewHolder and
 * onBindViewHolder must agree on. Texts, watched progress and the reactions to focus and click
 * come from the screen through CardCallbacks. Every bind resets each field it owns and re-attaches
 * the listeners, so a recycled holder shows and acts on its current card.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.FocusScaleListener;

import com.cyrifen.pandap2p.R;
import com.cyrifen.pandap2p.model.Card;
import com.cyrifen.pandap2p.model.Channel;
import com.cyrifen.pandap2p.model.VodTitle;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * The cards of one row: VOD titles as posters (view type 1), channels, games and actions as
 * landscape cards (view type 2). Focus shows the card on the billboard; click opens it.
 */
public final class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final CardCallbacks callbacks;
    /**
     * Starts empty, so the row shows no cards until a list is assigned.
     */
    public List<Card> cards = CollectionsKt.emptyList();

    public CardAdapter(CardCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 and 2 must match the checks in onCreateViewHolder.
        return cards.get(position) instanceof Card.Vod ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new PosterViewHolder(inflater.inflate(R.layout.item_nordadex_poster, parent, false));
        }
        return new WideCardHolder(inflater.inflate(R.layout.item_nf_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Card card = cards.get(position);
        // The holder class decides the branch; a Vod card always gets a PosterViewHolder through
        // its view type.
        if (holder instanceof PosterViewHolder) {
            PosterViewHolder h = (PosterViewHolder) holder;
            VodTitle t = ((Card.Vod) card).getTitle();
            h.title.setText(t.getName());
            h.meta.setText(t.getMetaLabel());
            h.badge.setVisibility(t.isSeries() ? View.VISIBLE : View.GONE);
            int percent = callbacks.watchedPercent((Card.Vod) card);
            // The bar shows only above 0, so -1 (nothing watched) and 0 both hide it.
            h.progressBar.setVisibility(percent > 0 ? View.VISIBLE : View.GONE);
            h.progressBar.setProgress(percent);
            PosterLoader.loadPoster(h.poster, t.getPosterSmall(), loaded -> Unit.INSTANCE);
        } else {
            WideCardHolder h = (WideCardHolder) holder;
            String image = null;
            String icon = null;
            // Defaults make an Action card clear the subtitle and image a recycled holder may
            // still show, and other cards clear the icon.
            String subtitle = "";
            if (card instanceof Card.Chan) {
                Channel ch = ((Card.Chan) card).getChannel();
                // The number is padded to three digits: channel 7 named "News" shows "007 · News".
                h.title.setText(String.format("%03d · %s", ch.getNumber(), ch.getName()));
                subtitle = callbacks.channelSubtitle((Card.Chan) card);
                image = ch.getLogoUrl();
            } else if (card instanceof Card.Game) {
                h.title.setText(((Card.Game) card).getBanner().getTitle());
                subtitle = "Jogos de hoje";
                image = ((Card.Game) card).getBanner().getImage();
            } else if (card instanceof Card.Action) {
                h.title.setText(((Card.Action) card).getLabel());
                icon = ((Card.Action) card).getIcon();
            }
            h.subtitle.setText(subtitle);
            h.icon.setText(icon);
            // Only Action cards set an icon, so it is hidden for the other kinds.
            h.icon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
            PosterLoader.loadPoster(h.image, image, loaded -> Unit.INSTANCE);
        }
        // Replacing the listener on every bind keeps a recycled view from opening the card it
        // showed before.
        holder.itemView.setOnClickListener(v -> callbacks.onCardClick(card));
        FocusScaleListener scale = new FocusScaleListener(1);
        // Scaling runs on both focus gain and loss, but the billboard is told only on gain.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            scale.onFocusChange(v, hasFocus);
            if (hasFocus) callbacks.onCardFocus(card);
        });
    }

    /** A landscape card: image (or icon), title and subtitle. */
    public static final class WideCardHolder extends RecyclerView.ViewHolder {
        /**
         * Image and icon are alternatives: Action cards fill the icon, the others the image.
         */
        public final ImageView image;
        public final TextView icon;
        public final TextView title;
        public final TextView subtitle;

        public WideCardHolder(View v) {
            super(v);
            image = v.findViewById(R.id.ivCardImage);
            icon = v.findViewById(R.id.tvCardIcon);
            title = v.findViewById(R.id.tvCardTitle);
            subtitle = v.findViewById(R.id.tvCardSubtitle);
        }
    }
}
