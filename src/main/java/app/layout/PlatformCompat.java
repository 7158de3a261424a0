/*
 * Gathers single-call static wrappers for WindowInsets.Builder, AudioAttributes.Builder and saving
 * styleable attribute data. Each wrapper forwards its arguments unchanged to exactly one platform
 * method. Callers can therefore make these calls without referencing the newer classes or methods
 * directly. The two attribute-saving wrappers differ only in the target view and in the default
 * style attribute they pass.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.media.AudioAttributes;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrifen.pandap2p.R;

/**
 * Static wrappers around newer platform API calls.
 */
public abstract class PlatformCompat {
    public static void applyAllowedCapturePolicy(AudioAttributes.Builder builder, int i) {
        // The int is passed through unchecked as the capture policy.
        builder.setAllowedCapturePolicy(i);
    }

    public static void applyMandatorySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    public static void applySystemWindowInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    public static WindowInsets.Builder createBuilder() {
        // Starts from an empty inset set, while createBuilderFrom copies an existing WindowInsets.
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void saveCoordinatorAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray) {
        // Passes R.attr.coordinatorLayoutStyle as the default style attribute and 0 as the default
        // style resource, so the saved data reflects the theme's coordinator style.
        coordinatorLayout.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, R.attr.coordinatorLayoutStyle, 0);
    }

    public static void saveViewPagerAttributes(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray) {
        // Passes 0 for both the default style attribute and the default style resource.
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, 0, 0);
    }
}
