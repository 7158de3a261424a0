/*
 * Save action of the input dialog: it reads the field's text with surrounding whitespace trimmed,
 * so "  abc " becomes "abc", hands it to onSubmit and then dismisses the dialog.
 */
package app.home;

import android.app.Dialog;
import android.widget.EditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SubmitAction implements Function0 {

    public final Function1 onSubmit;
    public final EditText input;
    public final Dialog dialog;

    public SubmitAction(Function1 onSubmit, EditText editText, Dialog dialog) {
        this.onSubmit = onSubmit;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        String obj = StringsKt.trim((CharSequence) this.input.getText().toString()).toString();

        // The callback receives the text before the dialog is closed.
        this.onSubmit.invoke(obj);
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
