/*
 * Sends a click on the detail screen to onBackClick for type 0 and to showDescription for any
 * other type, passing the activity and the view.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.VodDetailActivity;

public final class VodDetailClickListener implements View.OnClickListener {

	public VodDetailClickListener(final VodDetailActivity vodDetailActivity, final int type) {
		this.type = type;
		activity = vodDetailActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			VodDetailActivity.onBackClick(activity, view);
			return;
		}
		VodDetailActivity.showDescription(activity, view);
	}

	// Fields

	public final int type;
	public final VodDetailActivity activity;
}
