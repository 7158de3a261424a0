/*
 * Wraps an activity and a release as a no-argument Kotlin function, so calling invoke starts the
 * download of that release; the stored variant picks a switch branch, but both branches make the
 * same AppUpdater.startDownload call.
 */
package app.data;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityAction implements Function0 {
    public final int variant;
    public final Activity activity;
    public final Release release;

    public ActivityAction(Activity activity, Release release, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.release = release;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                AppUpdater.startDownload(this.activity, this.release);
                break;
            default:
                AppUpdater.startDownload(this.activity, this.release);
                break;
        }
        // Returned to satisfy Function0, which requires a result value.
        return Unit.INSTANCE;
    }
}
