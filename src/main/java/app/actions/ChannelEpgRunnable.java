package app.actions;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.model.Channel;

public final class ChannelEpgRunnable implements Runnable {

	public ChannelEpgRunnable(final MainActivity mainActivity) {
		activity = mainActivity;
	}

	// Updates the EPG of the active channel and reschedules itself every 30 seconds.
	@Override
	public final void run() {
		Channel channel = activity.activeChannel;
		if (channel != null) {
			activity.updateEpgOsd(channel);
		}
		// Reposts even without an active channel, so the loop runs until it is removed from
		// osdHandler.
		activity.osdHandler.postDelayed(this, 30000L);
	}

	// Fields

	public final MainActivity activity;
}
