/*
 * Runs a posted VOD-screen step: type 0 calls onSearchPosted, and any other type requests focus on
 * btnPlay, which must already be set when this runs.
 */
package app.actions;


import com.cyrifen.pandap2p.VodActivity;

public final class VodRunnable implements Runnable {

	public VodRunnable(final VodActivity vodActivity, final int type) {
		this.type = type;
		activity = vodActivity;
	}

	@Override
	public final void run() {
		switch (type) {
		case 0:
			VodActivity.onSearchPosted(activity);
			return;
		}
		activity.btnPlay.requestFocus();
	}

	// Fields

	public final int type;
	public final VodActivity activity;
}
