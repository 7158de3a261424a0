package app.home;

import android.view.View;

/** Posted after the home screen is refreshed: puts the focus on the billboard's Play button while home still shows. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final HomeController home;

    public DeferredTask(int kind, HomeController home) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public void run() {
        if (home.root.getVisibility() == View.VISIBLE && !home.rowsView.hasFocus()) home.playButton.requestFocus();
    }
}
