/*
 * Applies one of two VodDetailActivity handlers to an episode: type 0 calls getEpisodeProgress and
 * any other type calls playEpisode, and the handler's result is returned either way.
 */
package app.actions;

import com.cyrifen.pandap2p.VodDetailActivity;
import com.cyrifen.pandap2p.model.VodEpisode;

public final class VodDetailFunction implements kotlin.jvm.functions.Function1 {

	public VodDetailFunction(final VodDetailActivity vodDetailActivity, final int type) {
		this.type = type;
		activity = vodDetailActivity;
	}

	@Override
	public final Object invoke(final Object obj) {
		switch (type) {
		case 0:
			return VodDetailActivity.getEpisodeProgress(activity, (VodEpisode) obj);
		}
		return VodDetailActivity.playEpisode(activity, (VodEpisode) obj);
	}

	// Fields

	public final int type;
	public final VodDetailActivity activity;
}
