package app.ui;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The download dialog and its progress bar and status line. */
public final class ProgressViews {
    public final Dialog dialog;
    public final ProgressBar bar;
    public final TextView status;

    public ProgressViews(Dialog dialog, ProgressBar bar, TextView status) {
        this.dialog = dialog;
        this.bar = bar;
        this.status = status;
    }
}
