package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Looks up each view of a poster card once, when the holder is created, so binding never searches
 * the view tree.
 */
public final class PosterViewHolder extends RecyclerView.ViewHolder {
    public final ProgressBar progressBar;
    public final ImageView poster;
    public final TextView meta;
    public final TextView title;
    public final TextView badge;

    public PosterViewHolder(View v) {
        super(v);
        // Each lookup throws at once if the inflated layout lacks the id, so a layout mismatch
        // fails when the view is created rather than on a later bind.
        View viewById = v.findViewById(R.id.ivPoster);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.poster = (ImageView) viewById;
        View viewById2 = v.findViewById(R.id.tvBadge);
        Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(...)");
        this.badge = (TextView) viewById2;
        View viewById3 = v.findViewById(R.id.pbWatched);
        Intrinsics.checkNotNullExpressionValue(viewById3, "findViewById(...)");
        this.progressBar = (ProgressBar) viewById3;
        View viewById4 = v.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(viewById4, "findViewById(...)");
        this.title = (TextView) viewById4;
        View viewById5 = v.findViewById(R.id.tvMeta);
        Intrinsics.checkNotNullExpressionValue(viewById5, "findViewById(...)");
        this.meta = (TextView) viewById5;
    }
}
