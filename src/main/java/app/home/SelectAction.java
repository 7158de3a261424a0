/*
 * Click action for one option in the choice dialog: it passes the option's index to onSelect first
 * and only then dismisses the dialog.
 */
package app.home;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SelectAction implements Function0 {
    public final Function1 onSelect;
    /**
     * Index of the option in the list given to showChoice.
     */
    public final int value;
    public final Dialog dialog;

    public SelectAction(Function1 onSelect, int i, Dialog dialog) {
        this.onSelect = onSelect;
        this.value = i;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        this.onSelect.invoke(this.value);
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
