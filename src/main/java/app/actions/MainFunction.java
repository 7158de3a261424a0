/*
 * Adapts three MainActivity callbacks to a one-argument Kotlin function: type 0 takes a Category,
 * type 1 takes a Channel for selection, and any other type takes a Channel for the favorite
 * toggle. The handler's return value is passed through.
 */
package app.actions;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.model.Category;
import com.cyrifen.pandap2p.model.Channel;

public final class MainFunction implements kotlin.jvm.functions.Function1 {

	public MainFunction(final MainActivity mainActivity, final int type) {
		this.type = type;
		activity = mainActivity;
	}

	@Override
	public final Object invoke(final Object obj) {
		switch (type) {
		case 0:
			return MainActivity.onCategorySelected(activity, (Category) obj);
		case 1:
			return MainActivity.onChannelSelected(activity, (Channel) obj);
		default:
			return MainActivity.onChannelFavoriteToggled(activity, (Channel) obj);
		}
	}

	// Fields

	public final int type;
	public final MainActivity activity;
}
