/*
 * Runs as a dialog button's click action: it dismisses the dialog first, then runs the given
 * callback, and returns Unit.
 */
package app.home;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConfirmAction implements Function0 {
    public final int kind;
    public final Dialog dialog;
    public final Function0 onConfirm;

    public ConfirmAction(Dialog dialog, Function0 onConfirm, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.onConfirm = onConfirm;
    }

    @Override
    public final Object invoke() {
        Function0 callback = this.onConfirm;
        // Kind 0, used by the message dialog, skips a null callback; any other kind, such as the
        // confirm dialog's 1, calls it directly.
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                if (callback != null) {
                    callback.invoke();
                }
                return Unit.INSTANCE;
            default:
                this.dialog.dismiss();
                callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
