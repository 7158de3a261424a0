/*
 * Wraps ten SettingsActivity actions as no-argument Kotlin functions chosen by type, ranging from
 * resetting the engine and viewing the log to logout and support; each call returns whatever the
 * static handler returns.
 */
package app.actions;

import com.cyrifen.pandap2p.SettingsActivity;

public final class SettingsGetterFunction implements kotlin.jvm.functions.Function0 {

	public SettingsGetterFunction(final SettingsActivity settingsActivity, final int type) {
		this.type = type;
		activity = settingsActivity;
	}

	@Override
	public final Object invoke() {
		switch (type) {
		case 0:
			return SettingsActivity.resetEngine(activity);
		case 1:
			return SettingsActivity.viewLog(activity);
		case 2:
			return SettingsActivity.runConnectionTest(activity);
		case 3:
			return SettingsActivity.clearCache(activity);
		case 4:
			return SettingsActivity.logout(activity);
		case 5:
			return SettingsActivity.reauthenticate(activity);
		case 6:
			return SettingsActivity.promptLogout(activity);
		case 7:
			return SettingsActivity.openSupport(activity);
		case 8:
			return SettingsActivity.openSupportReport(activity);
		}
		// Type 9 and any unlisted code fall through to startUpdateCheck.
		return SettingsActivity.startUpdateCheck(activity);
	}

	// Fields

	public final int type;
	public final SettingsActivity activity;
}
