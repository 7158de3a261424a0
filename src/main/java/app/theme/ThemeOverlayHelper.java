package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.cyrifen.pandap2p.R;

import i.d_2;

// Envuelve el contexto con el tema de "materialThemeOverlay" de la vista y vuelve a
// aplicar encima el 'android:theme' o 'theme' declarado en ella.

public abstract class ThemeOverlayHelper {
	/**
	 * Index 0 is read as 'android:theme' and index 1 as the app 'theme'; reordering them would
	 * flip the priority used in applyThemeOverlay.
	 */
	public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
	public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

	/**
	 * Returns the given context unchanged when no overlay is set or when it already carries that
	 * same overlay, so the wrapping is never stacked twice.
	 */
	public static Context applyThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
		int themeOverlayResId = a.getResourceId(0, 0);
		a.recycle();

		boolean alreadyOverlay = context instanceof d_2 && ((d_2) context).a == themeOverlayResId;
		if (themeOverlayResId != 0 && !alreadyOverlay) {
			d_2 contextThemeWrapper = new d_2(context, themeOverlayResId);
			// 'android:theme' tiene prioridad sobre 'theme'; ninguno disponible se ignora.
			TypedArray a2 = context.obtainStyledAttributes(attrs, themeAttrs);
			int androidThemeResId = a2.getResourceId(0, 0);
			int appThemeResId = a2.getResourceId(1, 0);
			a2.recycle();

			int themeResId = androidThemeResId != 0 ? androidThemeResId : appThemeResId;
			if (themeResId != 0) {
				contextThemeWrapper.getTheme().applyStyle(themeResId, true);
			}
			return contextThemeWrapper;
		}
		return context;
	}
}
