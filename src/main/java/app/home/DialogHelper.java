/*
 * Builds the app's small dialogs in code. createDialogShell makes a title-less Dialog with a
 * transparent window and a vertical panel that holds a title. Each show method adds its own
 * content to that panel, adds a button row from createButtonRow, shows the dialog and then moves
 * focus to its main control. Buttons are focusable TextViews from createButton, and their click
 * actions (ConfirmAction, DismissAction, SubmitAction, SelectAction) dismiss the dialog, running
 * the caller's callback where there is one.
 */
package app.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyrifen.pandap2p.R;

import app.actions.EditorActionListener;
import app.actions.FunctionClickListener;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DialogHelper {
    /**
     * Returns the Dialog as first and the panel as second; callers add their views to the panel
     * below the title and then call show.
     */
    public static Pair createDialogShell(Context context, String title, float widthDp) {
        Dialog dialog = new Dialog(context);
        // The transparent window background leaves only the panel drawable visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The panel drawable supplies the visible background, with 10 dp of side padding and 8 dp
        // of top and bottom padding.
        layout.setBackgroundResource(R.drawable.bg_pitv_panel);

        layout.setPadding(dpToPx(context, 10.0f), dpToPx(context, 8.0f), dpToPx(context, 10.0f), dpToPx(context, 8.0f));
        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextColor(-1767148);

        titleText.setTextSize(6.0f);
        titleText.setPadding(0, 0, 0, dpToPx(context, 4.0f));
        layout.addView(titleText);
        // Width is widthDp converted to pixels; the height follows the content.
        dialog.setContentView(layout, new ViewGroup.LayoutParams(dpToPx(context, widthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Pair(dialog, layout);
    }

    /**
     * Primary buttons get the badge background and the others the item selector; both kinds are
     * focusable and clickable so key navigation can reach them, and a click is routed to onClick
     * through FunctionClickListener.
     */
    public static TextView createButton(Context context, String label, boolean primary, Function0 onClick) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(5.0f);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ContextCompat.getColorStateList(context, R.color.nf_text_on_focus));
        button.setBackgroundResource(primary ? R.drawable.bg_pitv_badge : R.drawable.bg_pitv_item_selector);
        button.setFocusable(true);
        button.setClickable(true);
        button.setPadding(dpToPx(context, 8.0f), dpToPx(context, 3.0f), dpToPx(context, 8.0f), dpToPx(context, 3.0f));
        button.setOnClickListener(new FunctionClickListener(onClick, 1));
        return button;
    }

    /**
     * Multiplies by the display density and truncates toward zero: at density 1.75, 3 dp is 5.25
     * and becomes 5 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a 220 dp panel with the message and a row holding cancel, then confirm; confirm closes
     * the dialog and then calls onConfirm, while cancel only closes it.
     */
    public static void showConfirmDialog(Context ctx, String title, String message, String confirmLabel, String cancelLabel, Function0 onConfirm) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Pair shell = createDialogShell(ctx, title, 220.0f);
        Dialog dialog = (Dialog) shell.getFirst();
        LinearLayout container = (LinearLayout) shell.getSecond();
        TextView msg = new TextView(ctx);
        msg.setText(message);
        msg.setTextSize(4.5f);
        msg.setTextColor(-1275068417);
        container.addView(msg);
        TextView confirmBtn = createButton(ctx, confirmLabel, true, new ConfirmAction(dialog, onConfirm, 1));
        // Cancel is added first, so with end gravity the confirm button sits at the end of the
        // row.
        container.addView(createButtonRow(ctx, createButton(ctx, cancelLabel, false, new DismissAction(dialog, 2)), confirmBtn));
        dialog.show();
        // Focus is requested after show, so the dialog opens on the confirm button.
        confirmBtn.requestFocus();
    }

    /**
     * Each button gets wrap-content size and a 4 dp start margin, and buttons are added in
     * argument order.
     */
    public static LinearLayout createButtonRow(Context context, TextView... buttons) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The buttons align to the end edge.
        row.setGravity(Gravity.END);
        row.setPadding(0, dpToPx(context, 6.0f), 0, 0);

        for (TextView btn : buttons) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(dpToPx(context, 4.0f));
            row.addView(btn, params);
        }
        return row;
    }

    public static void showInputDialog(AppCompatActivity ctx, String title, String currentValue, int inputType, String hint, Function1 onSubmit, int mask) {
        // mask bits select the default input type and hint
        int type = (mask & 8) != 0 ? InputType.TYPE_CLASS_TEXT : inputType;
        String hintText = (mask & 16) != 0 ? "" : hint;
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(currentValue, "current");
        Pair shell = createDialogShell(ctx, title, 220.0f);
        Dialog dialog = (Dialog) shell.getFirst();
        LinearLayout container = (LinearLayout) shell.getSecond();
        EditText input = new EditText(ctx);
        input.setText(currentValue);
        input.setHint(hintText);
        // No suggestions, whichever type was chosen.
        input.setInputType(type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setSingleLine(true);
        input.setTextSize(5.0f);
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(1728053247);
        input.setBackgroundResource(R.drawable.bg_pitv_item_selector);
        input.setPadding(dpToPx(ctx, 5.0f), dpToPx(ctx, 3.0f), dpToPx(ctx, 5.0f), dpToPx(ctx, 3.0f));
        // Puts the cursor after the existing text so typing appends to it.
        input.setSelection(input.getText().length());
        container.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Save trims the text, passes it to onSubmit and closes the dialog; Cancel only closes it.
        TextView saveBtn = createButton(ctx, "Salvar", true, new SubmitAction(onSubmit, input, dialog));
        TextView cancelBtn = createButton(ctx, "Cancelar", false, new DismissAction(dialog, 3));
        input.setOnEditorActionListener(new EditorActionListener(saveBtn, 2));
        container.addView(createButtonRow(ctx, cancelBtn, saveBtn));
        dialog.show();
        // Focus goes to the field rather than a button, so typing can start right away.
        input.requestFocus();
    }

    /** One button per option; the current one is highlighted and focused. */
    public static void showChoice(Context ctx, String title, List<String> options, int current, Function1<? super Integer, ?> onSelect) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Pair shell = createDialogShell(ctx, title, 220.0f);
        Dialog dialog = (Dialog) shell.getFirst();
        LinearLayout container = (LinearLayout) shell.getSecond();
        TextView focused = null;
        for (int i = 0; i < options.size(); i++) {
            // Each option's action passes its index i to onSelect and then closes the dialog.
            TextView option = createButton(ctx, options.get(i), i == current, new SelectAction(onSelect, i, dialog));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dpToPx(ctx, 2.0f);
            container.addView(option, params);
            // Focus lands on the current option, or on the first one when current matches none.
            // For example, with three options and current 1, option 0 is taken first and then
            // replaced by option 1, and option 2 leaves that choice unchanged.
            if (i == current || focused == null) focused = option;
        }
        dialog.show();
        // An empty option list leaves nothing to focus.
        if (focused != null) focused.requestFocus();
    }

    public static void showTextDialog(AppCompatActivity ctx, String title, String text) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(text, "text");
        // Uses a wider 320 dp panel for longer, selectable text.
        Pair shell = createDialogShell(ctx, title, 320.0f);
        Dialog dialog = (Dialog) shell.getFirst();
        LinearLayout container = (LinearLayout) shell.getSecond();
        TextView textView = new TextView(ctx);
        textView.setText(text);
        textView.setTextSize(3.5f);
        textView.setTextColor(Color.WHITE);
        textView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(ctx);
        scrollView.addView(textView);
        // Making the ScrollView focusable lets it take focus.
        scrollView.setFocusable(true);
        // A fixed 140 dp height makes long text scroll inside the panel.
        container.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(ctx, 140.0f)));
        container.addView(createButtonRow(ctx, createButton(ctx, "Fechar", true, new DismissAction(dialog, 0))));
        dialog.show();
    }

    /**
     * Shows a notice with a single button that closes the dialog and then calls onClose; onClose
     * may be null because ConfirmAction kind 0 skips a null callback.
     */
    public static void showMessageDialog(Context ctx, String title, String text, String buttonLabel, Function0 onClose) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(text, "text");
        Pair shell = createDialogShell(ctx, title, 240.0f);
        Dialog dialog = (Dialog) shell.getFirst();
        LinearLayout container = (LinearLayout) shell.getSecond();
        TextView msg = new TextView(ctx);
        msg.setText(text);
        msg.setTextSize(4.5f);
        msg.setTextColor(Color.WHITE);
        container.addView(msg);
        TextView okBtn = createButton(ctx, buttonLabel, true, new ConfirmAction(dialog, onClose, 0));
        container.addView(createButtonRow(ctx, okBtn));
        dialog.show();
        okBtn.requestFocus();
    }
}
