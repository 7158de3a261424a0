/*
 * Scales a view up while it holds focus and back to 1.0 when it loses focus: 2% over 120 ms for
 * type 0, and 6% over 100 ms for every other type. The two-argument form also reports the focused
 * episode to its adapter.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.model.VodEpisode;

import app.home.EpisodeAdapter;

public final class FocusScaleListener implements View.OnFocusChangeListener {

	/**
	 * Leaves adapter and episode null, so a type 1 listener built here only scales the view.
	 */
	public FocusScaleListener(final int type) {
		this.type = type;
		adapter = null;
		episode = null;
	}

	@Override
	public final void onFocusChange(final View view, final boolean hasFocus) {
		switch (type) {
		case 0:
			view.animate().scaleX(hasFocus ? 1.02F : 1.0F).scaleY(hasFocus ? 1.02F : 1.0F).setDuration(120L).start();
			return;
		case 1:
			// An episode card that takes focus hands its episode to the adapter's focus listener.
			if (hasFocus && adapter != null && adapter.focusListener != null) {
				adapter.focusListener.invoke(episode);
			}
			view.animate().scaleX(hasFocus ? 1.06F : 1.0F).scaleY(hasFocus ? 1.06F : 1.0F).setDuration(100L).start();
			return;
		}
		// Types other than 0 and 1 get the same 6% zoom without the episode callback.
		view.animate().scaleX(hasFocus ? 1.06F : 1.0F).scaleY(hasFocus ? 1.06F : 1.0F).setDuration(100L).start();
	}

	// This form always uses the episode focus scale.
	public FocusScaleListener(final EpisodeAdapter episodeAdapter, final VodEpisode episode) {
		type = 1;
		adapter = episodeAdapter;
		this.episode = episode;
	}

	// Fields

	public final int type;
	public final EpisodeAdapter adapter;
	public final VodEpisode episode;
}
