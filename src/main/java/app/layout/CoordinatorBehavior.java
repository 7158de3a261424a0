/*
 * Supplies default callbacks for a CoordinatorLayout child behavior, which subclasses override as
 * needed. Every query returns false, the lifecycle hooks do nothing, and saving state returns the
 * platform's empty state. Only onNestedScroll acts: it reports its whole delta as consumed.
 */
package app.layout;

import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class CoordinatorBehavior {
    public boolean blocksInteractionBelow(View view) {
        return false;
    }

    public void onDependentViewRemoved(View view) {
    }

    public void onAttachedToLayoutParams(CoordinatorLayoutParams layoutParams) {
    }

    public boolean dependsOn(CoordinatorLayout coordinatorLayout, View view, View view2) {
        return false;
    }

    public void onDetachedFromLayoutParams() {
    }

    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        return false;
    }

    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int i) {
        return false;
    }

    public boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view, int i, int i2, int i3) {
        return false;
    }

    public boolean acceptsNestedFling(View view) {
        return false;
    }

    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View view, View view2, int i, int i2, int[] iArr, int i3) {
    }

    // Marks the given deltas as consumed.
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View view, int i, int i2, int i3, int[] iArr) {
        // Adds the second and third int arguments to the consumed array and ignores the first; for
        // example, deltas 5 and -3 turn consumed {1, 0} into {6, -3}, so the array must hold at
        // least two slots.
        iArr[0] = iArr[0] + i2;
        iArr[1] = iArr[1] + i3;
    }

    public void onDetachedFromWindow(CoordinatorLayout coordinatorLayout, View view) {
    }

    public void onRestoreInstanceState(View view, Parcelable parcelable) {
    }

    public Parcelable onSaveInstanceState(View view) {
        // Returns the shared empty state rather than null, so a caller saving every child always
        // gets a Parcelable back.
        return View.BaseSavedState.EMPTY_STATE;
    }

    public boolean onStartNestedScroll(View view, int i, int i2) {
        return false;
    }

    public void onStopNestedScroll(View view, View view2, int i) {
    }

    public boolean onTouchEvent(View view, MotionEvent motionEvent) {
        return false;
    }
}
