/*
 * Holds the four child views of one episode card, looked up by id once when the holder is created
 * so that each bind can reach them directly. The inflated layout must contain all four ids: each
 * lookup goes through a Kotlin null check that throws as soon as an id is missing, and the casts
 * require the matching widget types.
 */
package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;

import kotlin.jvm.internal.Intrinsics;

public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView labelView;
    public final TextView stateView;
    public final ProgressBar progressBar;

    public EpisodeViewHolder(View view) {
        super(view);
        View thumbnailView = view.findViewById(R.id.ivEpisodeThumb);
        Intrinsics.checkNotNullExpressionValue(thumbnailView, "findViewById(...)");
        this.thumbnail = (ImageView) thumbnailView;
        View labelTextView = view.findViewById(R.id.tvEpisodeLabel);
        Intrinsics.checkNotNullExpressionValue(labelTextView, "findViewById(...)");
        this.labelView = (TextView) labelTextView;
        View stateTextView = view.findViewById(R.id.tvEpisodeState);
        Intrinsics.checkNotNullExpressionValue(stateTextView, "findViewById(...)");
        this.stateView = (TextView) stateTextView;
        View progressView = view.findViewById(R.id.pbEpisode);
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(...)");
        this.progressBar = (ProgressBar) progressView;
    }
}
