package app.home;

import android.app.Dialog;

import app.actions.SettingsTransformFunction;
import core.Unit;
import functions.Callback;

public final class SelectAction implements Callback {
    public final SettingsTransformFunction onSelect;
    public final int value;
    public final Dialog dialog;

    public SelectAction(SettingsTransformFunction settingsTransformFunction, int i, Dialog dialog) {
        this.onSelect = settingsTransformFunction;
        this.value = i;
        this.dialog = dialog;
    }

    /**
     * onSelect receives the value while the dialog is still showing; the dialog is dismissed only
     * after onSelect returns.
     */
    @Override
    public final Object invoke() {
        Integer valueOf = Integer.valueOf(this.value);
        this.onSelect.invoke(valueOf);
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
