/*
 * Tests whether a double holds a whole number by checking that no set mantissa bit lies below the
 * binary point.
 */
package app.math;

public abstract class MathUtils {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0);
    }

    // True when the value is finite and has no fractional part.
    public static boolean isMathematicalInteger(double value) {
        if (!(Math.getExponent(value) <= 1023)) {
            return false;
        }
        if (value == 0.0d) {
            return true;
        }
        if (!(Math.getExponent(value) <= 1023)) {
            throw new IllegalArgumentException("not a normal value");
        }
        int exp = Math.getExponent(value);
        long bits = Double.doubleToRawLongBits(value) & 4503599627370495L;
        if (exp == -1023) {
            bits <<= 1;
        } else {
            bits |= 4503599627370496L;
        }
        int trailingZeros = bits != 0 ? Long.numberOfTrailingZeros(bits) : 64;
        // For 2.5 the exponent is 1 and the mantissa with its implicit bit has 50 trailing zeros,
        // so 52-50=2 exceeds 1 and the result is false; 3.0 has 51 zeros, and 1<=1 gives true.
        return 52 - trailingZeros <= Math.getExponent(value);
    }
}
