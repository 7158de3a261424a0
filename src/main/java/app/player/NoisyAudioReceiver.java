/*
 * Listens for the audio-becoming-noisy broadcast and posts itself to the handler, so run executes
 * on that handler's thread; there, only when the controller's n flag is true, it asks the player's
 * owner to update play-when-ready with false.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class NoisyAudioReceiver extends BroadcastReceiver implements Runnable {
    public final com.bumptech.glide.manager.u_2 controller;
    public final Handler handler;
    public final PlayerListener player;

    public NoisyAudioReceiver(com.bumptech.glide.manager.u_2 controller, Handler handler, PlayerListener player) {
        this.controller = controller;
        this.handler = handler;
        this.player = player;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            // Posting this object moves the work off the broadcast callback onto the handler's
            // looper thread, and other actions are ignored.
            this.handler.post(this);
        }
    }

    @Override
    public final void run() {
        if (this.controller.n) {
            this.player.owner.updatePlayWhenReady(-1, 3, false);
        }
    }
}
