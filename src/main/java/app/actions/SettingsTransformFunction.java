/*
 * Adapts a stored callback for SettingsActivity: type 0 unboxes an Integer choice and passes it
 * on, and any other type passes a String value.
 */
package app.actions;

import com.cyrifen.pandap2p.SettingsActivity;

public final class SettingsTransformFunction implements kotlin.jvm.functions.Function1 {

	public SettingsTransformFunction(final kotlin.jvm.functions.Function1 callback, final int type) {
		this.type = type;
		this.callback = callback;
	}

	@Override
	public final Object invoke(final Object obj) {
		switch (type) {
		case 0:
			// A null argument here throws a NullPointerException on unboxing.
			int intValue = (Integer) obj;
			return SettingsActivity.invokeChoiceCallback(callback, intValue);
		}
		return SettingsActivity.invokeTextCallback(callback, (String) obj);
	}

	// Fields

	public final int type;
	public final kotlin.jvm.functions.Function1 callback;
}
