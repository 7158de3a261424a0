/*
 * Routes a VOD-screen click to one of seven VodActivity handlers by type: back, search, the all,
 * movie and series chips, and billboard detail for types 0 to 5, with onInfoClick taking every
 * other value.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.VodActivity;

public final class VodClickListener implements View.OnClickListener {

	public VodClickListener(final VodActivity vodActivity, final int type) {
		this.type = type;
		activity = vodActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			VodActivity.onBackClick(activity, view);
			return;
		case 1:
			VodActivity.onSearchClick(activity, view);
			return;
		case 2:
			VodActivity.onAllChipClick(activity, view);
			return;
		case 3:
			VodActivity.onMovieChipClick(activity, view);
			return;
		case 4:
			VodActivity.onSeriesChipClick(activity, view);
			return;
		case 5:
			VodActivity.onBillboardDetailClick(activity, view);
			return;
		}
		VodActivity.onInfoClick(activity, view);
	}

	// Fields

	public final int type;
	public final VodActivity activity;
}
