package app.home;

import android.app.Dialog;
import android.widget.EditText;

import core.Unit;
import functions.ImageTarget;
import functions.Callback;
import text.StringUtils;

public final class SubmitAction implements Callback {

    public final ImageTarget onSubmit;
    public final EditText input;
    public final Dialog dialog;

    public SubmitAction(ImageTarget imageTarget, EditText editText, Dialog dialog) {
        this.onSubmit = imageTarget;
        this.input = editText;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        // The text is trimmed before it is submitted. Empty input is passed on as an empty string,
        // not rejected. The dialog is dismissed after onSubmit returns.
        String obj = StringUtils.trim(this.input.getText().toString()).toString();

        this.onSubmit.invoke(obj);
        this.dialog.dismiss();
        return Unit.INSTANCE;
    }
}
