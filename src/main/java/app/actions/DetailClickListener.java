/*
 * Handles a click by type: type 0 selects the season at index on the detail screen, and any other
 * type treats the target as an r3.i_2 and passes entry index of choice.b to r3.q_2.b.
 */
package app.actions;

import android.view.View;

import com.cyrifen.pandap2p.VodDetailActivity;

public final class DetailClickListener implements View.OnClickListener {

	public DetailClickListener(final int index, final int type, final Object target) {
		this.type = type;
		this.target = target;
		this.index = index;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
		case 0:
			VodDetailActivity.selectSeason((VodDetailActivity) target, index, view);
			return;
		default:
			r3.i_2 choice = (r3.i_2) target;
			r3.q_2 dialog = choice.d;
			int checkedItem = choice.c;
			int value = index;
			// Only a different item than the checked one is applied.
			if (value != checkedItem) {
				r3.q_2.b(dialog, choice.b[value]);
			}
			// The dialog is dismissed even when the already checked item was clicked.
			dialog.w.dismiss();
			return;
		}
	}

	// Fields

	public final int type;
	public final Object target;
	public final int index;
}
