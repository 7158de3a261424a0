/*
 * Routes a support-screen click by type: 0 goes to onSendClick, 1 to onBackClick, 2 to
 * onRefreshClick, and any other value to onCloseClick, each given the activity and the clicked
 * view.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.SupportActivity;

public final class SupportClickListener implements View.OnClickListener {

	public SupportClickListener(final SupportActivity supportActivity, final int type) {
		this.type = type;
		activity = supportActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			SupportActivity.onSendClick(activity, view);
			return;
		case 1:
			SupportActivity.onBackClick(activity, view);
			return;
		case 2:
			SupportActivity.onRefreshClick(activity, view);
			return;
		}
		SupportActivity.onCloseClick(activity, view);
	}

	// Fields

	public final int type;
	public final SupportActivity activity;
}
