/*
 * Keeps a polling loop on the activity's handler; the loop continues until this instance is
 * removed from that handler.
 */
package app.actions;

import com.cyrifen.pandap2p.SupportActivity;

public final class RefreshRunnable implements Runnable {

	public RefreshRunnable(final SupportActivity supportActivity) {
		activity = supportActivity;
	}

	// Refreshes and reschedules itself every 10 seconds.
	@Override
	public final void run() {
		activity.refresh();
		activity.handler.postDelayed(this, 10000L);
	}

	// Fields

	public final SupportActivity activity;
}
