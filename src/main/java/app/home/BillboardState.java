package app.home;

import android.widget.ImageView;

import kotlin.jvm.functions.Function1;

/**
 * Immutable holder for a billboard image view, a label and a callback.
 */
public final class BillboardState {
    public final String label;
    public final ImageView imageView;
    public final Function1 target;

    public BillboardState(ImageView imageView, String label, Function1 target) {
        this.label = label;
        this.imageView = imageView;
        this.target = target;
    }
}
