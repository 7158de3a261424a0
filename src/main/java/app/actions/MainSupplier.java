/*
 * Supplies a no-argument Kotlin function over MainActivity: type 0 returns sessionCredentials, and
 * any other type returns the result of onUpdateStopRequested.
 */
package app.actions;

import com.cyrifen.pandap2p.MainActivity;

public final class MainSupplier implements kotlin.jvm.functions.Function0 {

	public MainSupplier(final MainActivity mainActivity, final int type) {
		this.type = type;
		activity = mainActivity;
	}

	@Override
	public final Object invoke() {
		switch (type) {
		case 0:
			return MainActivity.sessionCredentials(activity);
		}
		return MainActivity.onUpdateStopRequested(activity);
	}

	// Fields

	public final int type;
	public final MainActivity activity;
}
