/*
 * Runs a delayed MainActivity task: type 0 is the OSD hide timeout and any other type is the
 * number-input timeout.
 */
package app.actions;

import com.cyrifen.pandap2p.MainActivity;

public final class MainRunnable implements Runnable {

	public MainRunnable(final MainActivity mainActivity, final int type) {
		this.type = type;
		activity = mainActivity;
	}

	@Override
	public final void run() {
		switch (type) {
		case 0:
			MainActivity.onHideOsdTimeout(activity);
			return;
		}
		MainActivity.onNumberInputTimeout(activity);
	}

	// Fields

	public final int type;
	public final MainActivity activity;
}
