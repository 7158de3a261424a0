/*
 * Maps nine kinds of click to MainActivity handlers, passing the activity and the clicked view.
 * Types 0 to 7 each pick a specific handler.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.MainActivity;

public final class MainClickListener implements View.OnClickListener {

	public MainClickListener(final MainActivity mainActivity, final int type) {
		this.type = type;
		activity = mainActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			MainActivity.onHomeClick(activity, view);
			return;
		case 1:
			MainActivity.onGuideHomeClick(activity, view);
			return;
		case 2:
			MainActivity.onPlayerClick(activity, view);
			return;
		case 3:
			MainActivity.onAspectRatioClick(activity, view);
			return;
		case 4:
			MainActivity.onToggleGuideClick(activity, view);
			return;
		case 5:
			MainActivity.onRetryClick(activity, view);
			return;
		case 6:
			MainActivity.onOpenSettingsClick(activity, view);
			return;
		case 7:
			MainActivity.onOsdVodClick(activity, view);
			return;
		}
		// Values above 7 and negative values all land here, so an unexpected code reaches
		// onOpenVodClick instead of failing.
		MainActivity.onOpenVodClick(activity, view);
	}

	// Fields

	public final int type;
	public final MainActivity activity;
}
