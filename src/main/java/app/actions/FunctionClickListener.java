/*
 * Adapts a no-argument Kotlin function to Android's click listener, so each click on the view it
 * is set on calls the function once.
 */
package app.actions;

import android.view.View;


/**
 * Every kind invokes the action directly and ignores the view.
 */
public final class FunctionClickListener implements android.view.View.OnClickListener {
    /**
     * The function's return value is discarded by onClick.
     */
    public final kotlin.jvm.functions.Function0 action;
    public final int kind;
    public FunctionClickListener(final kotlin.jvm.functions.Function0 action, final int kind) {
        super();
        this.kind = kind;
        this.action = action;
    }
    @Override
    public final void onClick(final View row) {
        switch (kind) {
            case 0 -> { action.invoke(); }
            default -> { action.invoke(); }
        }
    }
}
