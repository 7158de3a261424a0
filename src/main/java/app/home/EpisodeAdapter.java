/*
 * Fills a RecyclerView with episode cards, each showing a label, a watch-progress state and one
 * shared thumbnail. Every value is read when a card is bound: progress comes from
 * progressProvider, and the label and the thumbnail URL come from the adapter's current fields, so
 * changes to episodes or thumbnailUrl appear only on cards bound later. Clicks go to
 * selectListener with the card's episode. Focus changes are handled by a FocusScaleListener built
 * from this adapter and that episode.
 */
package app.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrifen.pandap2p.R;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.nordadex.tv.model.EpisodeMeta;

import app.actions.FocusScaleListener;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class EpisodeAdapter extends RecyclerView.Adapter {
    public final Function1<VodEpisode, Object> progressProvider;
    public final Function1<VodEpisode, Object> selectListener;
    /**
     * Typed Object, but getItemCount casts it to List and binding casts each element to
     * VodEpisode, so anything else assigned here fails at bind time.
     */
    public Object episodes;
    /**
     * One URL is used for every card; null or blank leaves all thumbnails empty.
     */
    public String thumbnailUrl = "";
    /** Called with the episode whose card takes focus; null when the screen shows no episode info. */
    public Function1<VodEpisode, Object> focusListener;
    /** The current season's episode metadata by episode number; empty until it has loaded. */
    public Map<Integer, EpisodeMeta> episodeMetas = MapsKt.emptyMap();

    public EpisodeAdapter(Function1<VodEpisode, Object> progressProvider, Function1<VodEpisode, Object> selectListener) {
        this.progressProvider = progressProvider;
        this.selectListener = selectListener;
        this.episodes = CollectionsKt.emptyList();
    }

    /**
     * Only this constructor sets focusListener; the two-argument one leaves it null.
     */
    public EpisodeAdapter(Function1<VodEpisode, Object> progressProvider, Function1<VodEpisode, Object> selectListener, Function1<VodEpisode, Object> focusListener) {
        this(progressProvider, selectListener);
        this.focusListener = focusListener;
    }

    @Override
    public final int getItemCount() {
        return ((List) this.episodes).size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nordadex_episode, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new EpisodeViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final EpisodeViewHolder episodeViewHolder = (EpisodeViewHolder) holder;
        Intrinsics.checkNotNullParameter(episodeViewHolder, "h");
        ProgressBar progressBar = episodeViewHolder.progressBar;
        ImageView imageView = episodeViewHolder.thumbnail;
        TextView textView = episodeViewHolder.stateView;
        final VodEpisode vodEpisode = (VodEpisode) ((List) this.episodes).get(i);
        String label = vodEpisode.getLabel();
        String labelValue = null;
        // The full label becomes a second line only if it is non-blank, differs from the short
        // label ignoring case, and is not merely a season/episode code.
        if (!(label == null || StringsKt.isBlank(label)) && !label.equalsIgnoreCase(vodEpisode.getShortLabel())) {
            Pattern compile = Pattern.compile("(?i)S\\d+\\s*E\\d+");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            // matches() needs the whole label to be the code, so "S01E03" and "s1 e3" are dropped
            // while "S01E03 Pilot" is kept and shown below the short label.
            if (!compile.matcher(label).matches()) {
                labelValue = label;
            }
        }
        TextView textView2 = episodeViewHolder.labelView;
        if (labelValue != null) {
            labelValue = vodEpisode.getShortLabel() + "\n" + labelValue;
        } else {
            labelValue = vodEpisode.getShortLabel();
        }
        textView2.setText(labelValue);
        // progressProvider must return a Number, read as a percentage: 95 or more shows the
        // watched mark with no bar, 1 to 94 shows text and bar (42 gives "▶ 42%" and a bar at 42),
        // and 0 or less hides both.
        int intValue = ((Number) this.progressProvider.invoke(vodEpisode)).intValue();
        if (intValue >= 95) {
            textView.setText("✓ VISTO");
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (intValue > 0) {
            textView.setText("▶ " + intValue + "%");
            textView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(intValue);
        } else {
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // Clearing on a recycled card cancels any load from an earlier bind, so an old image
        // cannot arrive after the view is blanked.
        if (this.thumbnailUrl == null || StringsKt.isBlank(this.thumbnailUrl)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
        } else {
            Glide.with(imageView).load(this.thumbnailUrl).centerCrop().into(imageView);
        }
        // Both listeners are set again on every bind, so a recycled card reports its current
        // episode, not the one it showed before.
        episodeViewHolder.itemView.setOnClickListener(v -> this.selectListener.invoke(vodEpisode));
        episodeViewHolder.itemView.setOnFocusChangeListener(new FocusScaleListener(this, vodEpisode));
    }
}
