package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrifen.pandap2p.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the four child views of one episode row, looked up once so binding does not repeat
 * findViewById.
 */
public final class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView labelView;
    public final TextView stateView;
    public final ProgressBar progressBar;

    public EpisodeViewHolder(View view) {
        super(view);
        // Each lookup is null-checked before its cast, so a layout lacking one of these ids fails
        // at construction rather than later during binding.
        View insertedView = view.findViewById(R.id.ivEpisodeThumb);
        Intrinsics.checkNotNullExpressionValue(insertedView, "findViewById(...)");
        this.thumbnail = (ImageView) insertedView;
        View insertedView2 = view.findViewById(R.id.tvEpisodeLabel);
        Intrinsics.checkNotNullExpressionValue(insertedView2, "findViewById(...)");
        this.labelView = (TextView) insertedView2;
        View insertedView3 = view.findViewById(R.id.tvEpisodeState);
        Intrinsics.checkNotNullExpressionValue(insertedView3, "findViewById(...)");
        this.stateView = (TextView) insertedView3;
        View insertedView4 = view.findViewById(R.id.pbEpisode);
        Intrinsics.checkNotNullExpressionValue(insertedView4, "findViewById(...)");
        this.progressBar = (ProgressBar) insertedView4;
    }
}
