/*
 * Binds each entry of titles to a poster card showing the name, a meta line, a series badge, an
 * optional watched-progress bar and the small poster loaded with Glide. progressProvider supplies
 * each title's progress, and onSelect receives the clicked title. titles starts empty and is a
 * public field that the caller replaces; the adapter does not notify itself when it changes.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;
import com.cyrifen.pandap2p.model.VodTitle;

import kotlin.jvm.functions.Function1;

import com.bumptech.glide.Glide;

import app.actions.FocusScaleListener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class TitleAdapter extends RecyclerView.Adapter {
    public final Function1<VodTitle, Object> onSelect;
    public final Function1<VodTitle, Object> progressProvider;
    public List titles;

    public TitleAdapter(Function1<VodTitle, Object> progressProvider, Function1<VodTitle, Object> onSelect) {
        this.progressProvider = progressProvider;
        this.onSelect = onSelect;
        this.titles = CollectionsKt.emptyList();
    }

    @Override
    public int getItemCount() {
        return this.titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nordadex_poster, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "inflate(...)");
        return new PosterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterViewHolder h = (PosterViewHolder) holder;
        Intrinsics.checkNotNullParameter(h, "h");
        VodTitle t = (VodTitle) this.titles.get(position);
        h.title.setText(t.getName());
        String str = null;
        // Series show "year · N ep." (or "N episódios" without a year); movies show the year only
        String meta = t.isSeries() ? (!StringsKt.isBlank(t.getYear()) ? t.getYear() + " · " + t.getEpisodes().size() + " ep." : t.getEpisodes().size() + " episódios") : t.getYear();
        h.meta.setText(meta);
        // The badge shows only for series.
        h.badge.setVisibility(t.isSeries() ? View.VISIBLE : View.GONE);
        int progress = ((Number) this.progressProvider.invoke(t)).intValue();
        // Zero or negative progress hides the bar; the else branch matters because a recycled
        // holder may still show a previous title's bar.
        if (progress > 0) {
            h.progressBar.setVisibility(View.VISIBLE);
            h.progressBar.setProgress(progress);
        } else {
            h.progressBar.setVisibility(View.GONE);
        }
        String posterUrl = t.getPosterSmall();
        if (!StringsKt.isBlank(posterUrl)) {
            str = posterUrl;
        }
        // Only a non-blank URL is loaded; otherwise the pending Glide request is cleared and the
        // image removed, so a recycled card does not keep another title's poster.
        if (str != null) {
            Glide.with(h.poster).load(str).centerCrop().into(h.poster);
        } else {
            Glide.with(h.poster).clear(h.poster);
            h.poster.setImageDrawable(null);
        }

        // The listener captures this binding's title; rebinding the holder replaces it.
        h.itemView.setOnClickListener(v -> this.onSelect.invoke(t));
        h.itemView.setOnFocusChangeListener(new FocusScaleListener(2));
    }
}
