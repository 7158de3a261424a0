/*
 * Routes an editor action to the login or support screen's handler by type; any other type clicks
 * the target view and reports the action as handled.
 */
package app.actions;

import android.view.KeyEvent;
import android.widget.TextView;

import com.cyrifen.pandap2p.LoginActivity;
import com.cyrifen.pandap2p.SupportActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener {

	public EditorActionListener(final KeyEvent.Callback callback, final int type) {
		this.type = type;
		target = callback;
	}

	@Override
	public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
		switch (type) {
		case 0:
			return LoginActivity.onEditorAction((LoginActivity) target, view, actionId, event);
		case 1:
			return SupportActivity.onEditorAction((SupportActivity) target, view, actionId, event);
		}
		((TextView) target).performClick();
		return true;
	}

	// Fields

	public final int type;
	public final KeyEvent.Callback target;
}
