/*
 * Turns property animators into per-property timing records and value holders, keyed by property
 * name, taken either from a list or from an inflated animator resource. createFromResource takes
 * the children of a set, or wraps a single animator in a list, and then hands off to
 * createFromAnimators. A later animator for a property name already seen replaces the earlier
 * entry in both maps. Equality and hashing look only at the timings map, not at the stored values.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import androidx.collection.SimpleArrayMap;

public final class MotionSpec {
    public final SimpleArrayMap timings = new SimpleArrayMap(0);
    public final SimpleArrayMap propertyValues = new SimpleArrayMap(0);

    public static MotionSpec createFromAnimators(
            ArrayList<Animator> animators) {
        MotionSpec spec = new MotionSpec();

        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            // Any animator that is not an ObjectAnimator aborts the whole build; when the call
            // comes through createFromResource, the exception is caught there and null is
            // returned.
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException(
                        "Animator must be an ObjectAnimator: " + animator);
            }
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            spec.propertyValues.put(objectAnimator.getPropertyName(), objectAnimator.getValues());
            long startDelay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            // A null interpolator also maps to fastOutSlowIn; interpolators other than the three
            // platform classes checked are kept unchanged.
            TimeInterpolator interpolator = objectAnimator.getInterpolator();
            // Platform interpolators are swapped for their curve equivalents
            if (interpolator instanceof AccelerateDecelerateInterpolator || interpolator == null) {
                interpolator = MotionUtils.fastOutSlowIn;
            } else if (interpolator instanceof AccelerateInterpolator) {
                interpolator = MotionUtils.accelerateInterpolator;
            } else if (interpolator instanceof DecelerateInterpolator) {
                interpolator = MotionUtils.decelerateInterpolator;
            }
            MotionTiming timing = new MotionTiming();
            timing.repeatCount = 0;
            timing.repeatMode = 1;
            timing.delay = startDelay;
            timing.duration = duration;
            timing.interpolator = interpolator;
            // The repeat count and mode taken from the animator replace the defaults assigned just
            // above.
            timing.repeatCount = objectAnimator.getRepeatCount();
            timing.repeatMode = objectAnimator.getRepeatMode();
            spec.timings.put(objectAnimator.getPropertyName(), timing);
        }

        return spec;
    }

    public static MotionSpec createFromResource(
            Context context,
            int id) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            // Only the direct children of the set are taken; a nested AnimatorSet child is not an
            // ObjectAnimator, so the load ends in the logged-failure path and returns null.
            if (animator instanceof AnimatorSet) {
                return createFromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(animator);
                return createFromAnimators(animators);
            }

            return null;
        } catch (Exception exception) {
            // The id is logged in hexadecimal; for example, id 255 appears as #0xff.
            Log.w("MotionSpec",
                    "Can't load animation resource ID #0x" +
                            Integer.toHexString(id),
                    exception);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MotionSpec)) {
            return false;
        }

        MotionSpec that = (MotionSpec) o;

        return this.timings.equals(that.timings);
    }


    @Override
    public int hashCode() {
        return timings.hashCode();
    }

    @Override
    public String toString() {
        // Uses the identity hash, so two equal specs still print different hex tags.
        return "\n" + MotionSpec.class.getName() + '{' +
                Integer.toHexString(System.identityHashCode(this)) +
                " timings: " + timings + "}\n";
    }
}
