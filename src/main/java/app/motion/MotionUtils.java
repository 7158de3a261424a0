/*
 * Holds shared interpolator instances and small numeric helpers that interpolate values and map
 * them between ranges.
 */
package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import interpolation.CurveInterpolator;
import numeric.FloatOps;

public abstract class MotionUtils {
    public static final LinearInterpolator linearInterpolator;

    public static final CurveInterpolator fastOutSlowIn;
    public static final CurveInterpolator accelerateInterpolator;
    public static final CurveInterpolator decelerateInterpolator;

    static {
        linearInterpolator = new LinearInterpolator();
        fastOutSlowIn = new CurveInterpolator(CurveInterpolator.FAST_OUT_SLOW_IN_VALUES);
        accelerateInterpolator = new CurveInterpolator();
        decelerateInterpolator = new CurveInterpolator(CurveInterpolator.DECELERATE_VALUES);
        new DecelerateInterpolator();
    }

    public static int lerpInt(int startValue, float fraction, int endValue) {
        // Example: start 10, end 20 and fraction 0.25 give round(2.5) = 3, so the result is 13.
        return Math.round(fraction * (endValue - startValue)) + startValue;
    }

    public static float lerp(float start, float stop, float amount) {
        return FloatOps.subtractMultiplyAdd(stop, start, amount, start);
    }

    public static float mapRangeClamped(
            float outMin,
            float outMax,
            float inMin,
            float inMax,
            float value) {
        // A value at or beyond either input bound returns the matching output bound, so equal
        // inMin and inMax never reach the division below.
        if (value <= inMin) {
            return outMin;
        }
        if (value >= inMax) {
            return outMax;
        }
        // Example: input range 0..10 with value 5 passes amount 0.5 to lerp between outMin and
        // outMax.
        return lerp(outMin, outMax, (value - inMin) / (inMax - inMin));
    }

}
