/*
 * Holds the views of one poster card, looked up once when the holder is created so that binding
 * does not search the layout again. Each lookup goes through a not-null check, so an inflated
 * layout missing any of the five ids fails here with a NullPointerException instead of later
 * during binding.
 */
package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;

import kotlin.jvm.internal.Intrinsics;

public final class PosterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shows watched progress; TitleAdapter hides it when the provider reports no progress.
     */
    public final ProgressBar progressBar;
    public final ImageView poster;
    public final TextView meta;
    public final TextView title;
    public final TextView badge;

    public PosterViewHolder(View v) {
        super(v);
        View posterView = v.findViewById(R.id.ivPoster);
        Intrinsics.checkNotNullExpressionValue(posterView, "findViewById(...)");
        this.poster = (ImageView) posterView;
        View badgeView = v.findViewById(R.id.tvBadge);
        Intrinsics.checkNotNullExpressionValue(badgeView, "findViewById(...)");
        this.badge = (TextView) badgeView;
        View progressView = v.findViewById(R.id.pbWatched);
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(...)");
        this.progressBar = (ProgressBar) progressView;
        View titleView = v.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(titleView, "findViewById(...)");
        this.title = (TextView) titleView;
        View metaView = v.findViewById(R.id.tvMeta);
        Intrinsics.checkNotNullExpressionValue(metaView, "findViewById(...)");
        this.meta = (TextView) metaView;
    }
}
