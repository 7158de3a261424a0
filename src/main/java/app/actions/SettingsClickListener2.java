package app.actions;

import android.view.View;


/**
 * Every kind invokes the action directly and ignores the view (kind 0 ran it through
 * SettingsActivity.runAction, which only invoked it).
 */
public final class SettingsClickListener2 implements android.view.View.OnClickListener {
    public final kotlin.jvm.functions.Function0 action;
    public final int kind;
    public SettingsClickListener2(final kotlin.jvm.functions.Function0 action, final int kind) {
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
