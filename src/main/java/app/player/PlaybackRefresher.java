/*
 * Sends message 2 to the owner's handler, but only while the owner's wakeupEnabled flag is set.
 */
package app.player;

public final class PlaybackRefresher {
    public final PlaybackState owner;

    public PlaybackRefresher(PlaybackState owner) {
        this.owner = owner;
    }

    public final void run() {
        PlaybackState owner = this.owner;
        if (owner.wakeupEnabled) {
            owner.handler.sendEmptyMessage(2);
        }
    }
}
