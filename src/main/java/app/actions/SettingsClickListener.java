/*
 * Sends a settings-screen click to onVersionTap for type 0 and to onBackClicked for any other
 * type, passing the activity and the clicked view.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {

	public SettingsClickListener(final SettingsActivity settingsActivity, final int type) {
		this.type = type;
		activity = settingsActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			SettingsActivity.onVersionTap(activity, view);
			return;
		}
		SettingsActivity.onBackClicked(activity, view);
	}

	// Fields

	public final int type;
	public final SettingsActivity activity;
}
