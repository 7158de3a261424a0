/*
 * Carries per-child CoordinatorLayout settings, with fixed defaults set in every constructor. Only
 * the XML constructor reads attributes and can build a behavior. It resolves the class name,
 * reuses a per-thread cache of constructors, creates the instance and then calls
 * onAttachedToLayoutParams. The copy constructors keep only the size and margin data of the
 * source.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import attrs.CoordinatorStyleables;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import textutil.StringConcat;

/**
 * LayoutParams for CoordinatorLayout children: gravity, keyline, anchor and inset configuration plus
 * the optional CoordinatorBehavior, which may be inflated by class name from XML.
 */
public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    public int anchorGravity;
    public int anchorId;
    public View anchorView;
    public CoordinatorBehavior behavior;
    public boolean didAcceptNestedScroll;
    public boolean didBlockInteraction;
    public int dodgeGravity;
    public View dodgeView;
    public int gravity;
    public boolean hasBehavior = false;
    public int insetAnchorMode;
    public int insetEdge;
    public final Rect insetsRect;
    public int keyline;
    public int insetMode;

    public CoordinatorLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        super(-2, -2);
        this.gravity = 0;
        this.insetEdge = 0;
        // -1 for keyline and anchorId matches the fallback the XML path uses when those attributes
        // are absent.
        this.keyline = -1;
        this.anchorId = -1;
        this.insetMode = 0;
        this.insetAnchorMode = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.gravity = 0;
        this.insetEdge = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetMode = 0;
        this.insetAnchorMode = 0;
        this.insetsRect = new Rect();
        // Attributes are read by index within CoordinatorStyleables.layoutParams, so these indices
        // must match that array's order.
        TypedArray typedArrayObtainStyledAttributes = context.obtainStyledAttributes(attributeSet, CoordinatorStyleables.layoutParams);
        this.gravity = typedArrayObtainStyledAttributes.getInteger(0, 0);
        this.anchorId = typedArrayObtainStyledAttributes.getResourceId(1, -1);
        this.insetEdge = typedArrayObtainStyledAttributes.getInteger(2, 0);
        this.keyline = typedArrayObtainStyledAttributes.getInteger(6, -1);
        this.insetMode = typedArrayObtainStyledAttributes.getInt(5, 0);
        this.insetAnchorMode = typedArrayObtainStyledAttributes.getInt(4, 0);
        // hasBehavior records that the attribute is present even if its value is empty; in that
        // case behavior stays null.
        this.hasBehavior = typedArrayObtainStyledAttributes.hasValue(3);
        if (this.hasBehavior) {
            String string = typedArrayObtainStyledAttributes.getString(3);
            String str = CoordinatorLayout.G;
            CoordinatorBehavior coordinatorBehavior = null;
            if (!TextUtils.isEmpty(string)) {
                // A leading dot is relative to the app package; for example, ".Foo" in package
                // com.x resolves to "com.x.Foo".
                if (string.startsWith(".")) {
                    string = context.getPackageName() + string;
                } else if (string.indexOf(46) < 0) {
                    String str2 = CoordinatorLayout.G;
                    if (!TextUtils.isEmpty(str2)) {
                        string = str2 + '.' + string;
                    }
                }
                try {
                    // Constructors are cached per thread, keyed by the resolved name, so repeated
                    // inflation of the same behavior skips the class lookup.
                    ThreadLocal threadLocal = CoordinatorLayout.I;
                    Map map = (Map) threadLocal.get();
                    if (map == null) {
                        map = new HashMap();
                        threadLocal.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(string);
                    if (constructor == null) {
                        // Looked up with CoordinatorLayout.H and invoked below with (context,
                        // attributeSet); the class is loaded without initialization through the
                        // context's class loader.
                        constructor = Class.forName(string, false, context.getClassLoader()).getConstructor(CoordinatorLayout.H);
                        constructor.setAccessible(true);
                        map.put(string, constructor);
                    }
                    coordinatorBehavior = (CoordinatorBehavior) constructor.newInstance(context, attributeSet);
                } catch (Exception e) {
                    // Any failure, including a missing class, a missing constructor or a cast to
                    // CoordinatorBehavior failing, is rethrown unchecked with the resolved name.
                    throw new RuntimeException(StringConcat.join("Could not inflate Behavior subclass ", string), e);
                }
            }
            this.behavior = coordinatorBehavior;
        }
        // The TypedArray is recycled before the behavior callback, so it must not be used after
        // this point.
        typedArrayObtainStyledAttributes.recycle();
        CoordinatorBehavior coordinatorBehavior2 = this.behavior;
        if (coordinatorBehavior2 != null) {
            // Runs only after every field above is set, so the behavior sees the finished params.
            coordinatorBehavior2.onAttachedToLayoutParams(this);
        }
    }

    /**
     * Flag 0 reads didBlockInteraction, flag 1 reads didAcceptNestedScroll, and any other value
     * gives false.
     */
    public final boolean getBlockedFlag(int i) {
        if (i == 0) {
            return this.didBlockInteraction;
        }
        if (i != 1) {
            return false;
        }
        return this.didAcceptNestedScroll;
    }

    /**
     * Only size and margins come from the source; gravity, keyline, anchor, insets and behavior
     * reset to their defaults.
     */
    public CoordinatorLayoutParams(CoordinatorLayoutParams source) {
        super(source);
        this.gravity = 0;
        this.insetEdge = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetMode = 0;
        this.insetAnchorMode = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.gravity = 0;
        this.insetEdge = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetMode = 0;
        this.insetAnchorMode = 0;
        this.insetsRect = new Rect();
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.gravity = 0;
        this.insetEdge = 0;
        this.keyline = -1;
        this.anchorId = -1;
        this.insetMode = 0;
        this.insetAnchorMode = 0;
        this.insetsRect = new Rect();
    }
}
