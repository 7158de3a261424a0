/*
 * Keeps a playback position that advances with SystemClock.elapsedRealtime while started, scaled
 * by the current playback speed. positionUs is a base value and startRealtime the moment it was
 * taken, and getPositionUs adds the time elapsed since then. Changing speed or position while
 * running folds or resets that base, so earlier time is never rescaled.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import callback.ClockCallback;
import media.PlaybackParams;
import util.DefaultClock;
import util.MediaUtil;

public final class StandaloneClock implements PlaybackClock {
    public final Object timeSource;
    public Object playbackParameters;
    public long positionUs;
    public long startRealtime;
    public boolean started;

    public StandaloneClock(ClockCallback callback) {
        this.timeSource = new Handler(Looper.getMainLooper());
        this.playbackParameters = PlaybackParams.DEFAULT;
    }

    @Override
    public final PlaybackParams getPlaybackParameters() {
        return (PlaybackParams) this.playbackParameters;
    }

    @Override
    public final long getPositionUs() {
        long position = this.positionUs;
        if (this.started) {
            this.timeSource.getClass();
            long elapsedRealtime = SystemClock.elapsedRealtime() - this.startRealtime;
            PlaybackParams params = (PlaybackParams) this.playbackParameters;
            // At speed 1 elapsed milliseconds are converted directly; otherwise they are
            // multiplied by scaledUsPerMs, e.g. a base of 1000000 us with 500 ms elapsed at speed
            // 1 gives 1500000 us.
            return (params.speed == 1.0f ? MediaUtil.msToUs(elapsedRealtime) : elapsedRealtime * params.scaledUsPerMs) + position;
        }
        return position;
    }

    @Override
    public final boolean isEnded() {
        return false;
    }

    @Override
    public final void setPlaybackParameters(PlaybackParams params) {
        if (this.started) {
            // Freezing the current position first means time already played keeps the old speed.
            setPositionUs(getPositionUs());
        }
        this.playbackParameters = params;
    }

    public final void setPositionUs(long position) {
        this.positionUs = position;
        if (this.started) {
            this.timeSource.getClass();
            // Resetting the start time while running makes the new position the base from this
            // moment.
            this.startRealtime = SystemClock.elapsedRealtime();
        }
    }

    public final void start() {
        // A second start would reset startRealtime and drop elapsed time, so it returns early.
        if (this.started) {
            return;
        }
        this.timeSource.getClass();
        this.startRealtime = SystemClock.elapsedRealtime();
        this.started = true;
    }

    public StandaloneClock(DefaultClock clock) {
        this.timeSource = clock;
        this.playbackParameters = PlaybackParams.DEFAULT;
    }
}
