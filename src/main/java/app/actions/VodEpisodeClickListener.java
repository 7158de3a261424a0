/*
 * Binds one episode to a click: type 0 calls restartEpisode and any other type calls
 * resumeEpisode, each with the activity, that fixed episode and the clicked view. A separate
 * instance is needed for each episode.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.VodDetailActivity;
import com.cyrifen.pandap2p.model.VodEpisode;

public final class VodEpisodeClickListener implements View.OnClickListener {

	public VodEpisodeClickListener(final VodDetailActivity vodDetailActivity, final VodEpisode vodEpisode, final int type) {
		this.type = type;
		activity = vodDetailActivity;
		episode = vodEpisode;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			VodDetailActivity.restartEpisode(activity, episode, view);
			return;
		}
		VodDetailActivity.resumeEpisode(activity, episode, view);
	}

	// Fields

	public final int type;
	public final VodDetailActivity activity;
	public final VodEpisode episode;
}
