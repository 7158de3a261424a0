/*
 * Runs one delayed support-screen step: type 0 calls onDelayedUpdate and any other type calls
 * onDelayedFocus. Unlike RefreshRunnable, it does not repost itself.
 */
package app.actions;

import com.cyrifen.pandap2p.SupportActivity;

public final class SupportRunnable implements Runnable {

	public SupportRunnable(final SupportActivity supportActivity, final int type) {
		this.type = type;
		activity = supportActivity;
	}

	@Override
	public final void run() {
		switch (type) {
		case 0:
			SupportActivity.onDelayedUpdate(activity);
			return;
		}
		SupportActivity.onDelayedFocus(activity);
	}

	// Fields

	public final int type;
	public final SupportActivity activity;
}
