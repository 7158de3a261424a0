/*
 * Routes a login-screen click by type: type 0 goes to toggleAdvanced, type 1 to onLoginClick, and
 * any other value to onActivateClick, each given the activity and the clicked view.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {

	public LoginClickListener(final LoginActivity loginActivity, final int type) {
		this.type = type;
		activity = loginActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			LoginActivity.toggleAdvanced(activity, view);
			return;
		case 1:
			LoginActivity.onLoginClick(activity, view);
			return;
		}
		LoginActivity.onActivateClick(activity, view);
	}

	// Fields

	public final int type;
	public final LoginActivity activity;
}
