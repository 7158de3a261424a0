/*
 * Forwards one argument to a VodGridActivity handler by type: a search string for 0, a clicked
 * title for 1, and a focused title for any other type, returning the handler's result.
 */
package app.actions;

import com.cyrifen.pandap2p.VodGridActivity;
import com.cyrifen.pandap2p.model.VodTitle;

public final class VodGridFunction implements kotlin.jvm.functions.Function1 {

	public VodGridFunction(final VodGridActivity vodGridActivity, final int type) {
		this.type = type;
		activity = vodGridActivity;
	}

	@Override
	public final Object invoke(final Object obj) {
		switch (type) {
		case 0:
			return VodGridActivity.onSearchQuery(activity, (String) obj);
		case 1:
			return VodGridActivity.onTitleClick(activity, (VodTitle) obj);
		}
		return VodGridActivity.onTitleFocus(activity, (VodTitle) obj);
	}

	// Fields

	public final int type;
	public final VodGridActivity activity;
}
