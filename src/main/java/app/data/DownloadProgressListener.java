package app.data;

import android.app.Activity;

import app.ui.ProgressViews;

/** Shows the download progress in the dialog's bar and status line, on the UI thread. */
public final class DownloadProgressListener {
    private final Activity activity;
    private final ProgressViews views;

    public DownloadProgressListener(Activity activity, ProgressViews views) {
        this.activity = activity;
        this.views = views;
    }

    /** percent is -1 when the size is unknown. */
    public void onProgress(int percent, long bytes) {
        String mb = String.format("%.1f MB", bytes / (1024d * 1024d));
        activity.runOnUiThread(() -> {
            views.bar.setIndeterminate(percent < 0);
            if (percent >= 0) views.bar.setProgress(percent);
            views.status.setText(percent >= 0 ? percent + "% · " + mb : mb);
        });
    }
}
