/*
 * Sends a click on the games screen to onBackClick for type 0 and to onRefreshClick for every
 * other type, passing the activity and the clicked view.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.GamesActivity;

public final class GamesClickListener implements View.OnClickListener {

	public GamesClickListener(final GamesActivity gamesActivity, final int type) {
		this.type = type;
		activity = gamesActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			GamesActivity.onBackClick(activity, view);
			return;
		}
		GamesActivity.onRefreshClick(activity, view);
	}

	// Fields

	public final int type;
	public final GamesActivity activity;
}
