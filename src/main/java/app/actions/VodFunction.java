/*
 * Feeds a value into VodActivity: type 0 passes a String to onSearchQuery, any other type passes a
 * Row to onRowLoad, and the handler's result is returned.
 */
package app.actions;

import com.cyrifen.pandap2p.VodActivity;
import com.cyrifen.pandap2p.model.Row;

public final class VodFunction implements kotlin.jvm.functions.Function1 {

	public VodFunction(final VodActivity vodActivity, final int type) {
		this.type = type;
		activity = vodActivity;
	}

	@Override
	public final Object invoke(final Object obj) {
		switch (type) {
		case 0:
			return VodActivity.onSearchQuery(activity, (String) obj);
		}
		return VodActivity.onRowLoad(activity, (Row) obj);
	}

	// Fields

	public final int type;
	public final VodActivity activity;
}
