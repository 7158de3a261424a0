/*
 * Click listener for settings rows that opens one of two dialogs, chosen by kind, and passes the
 * row's key, current value, option and result callback to the activity's static helpers.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.SettingsActivity;

import java.util.List;

public final class SettingsItemClickListener implements android.view.View.OnClickListener {
    /**
     * 0 opens the choice dialog and reads value as a List; any other number opens the edit dialog
     * and reads value as a String, so value's type must match kind.
     */
    public final int kind;
    public final SettingsActivity activity;
    public final String key;
    public final Object value;
    public final int option;
    public final kotlin.jvm.functions.Function1 onResult;
    public SettingsItemClickListener(final SettingsActivity activity, final String key, final Object value, final int option, final kotlin.jvm.functions.Function1 onResult, final int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
        this.key = key;
        this.value = value;
        this.option = option;
        this.onResult = onResult;
    }
    @Override
    public final void onClick(final View row) {
        switch (kind) {
            case 0 -> {
                var choices = (List) value;
                SettingsActivity.showChoiceDialog(activity, key, choices, option, onResult, row);
            }
            default -> {
                final String valueAsString = (String) value;
                SettingsActivity.showEditDialog(activity, key, valueAsString, option, onResult, row);
            }
        }
    }
}
