package app.home;

/** Posted after the home screen is refreshed: puts the focus on the billboard's Play button. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final HomeController home;

    public DeferredTask(int kind, HomeController home) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public void run() {
        if (!home.rowsView.hasFocus()) home.playButton.requestFocus();
    }
}
