package random;

import jdkrandom.SecureRandomGenerator;

import platform.AndroidVersion;

public abstract class RandomSource {
    public static final RandomGenerator defaultSource;

    static {
        final Integer sdkInt = AndroidVersion.sdkInt;
        // Below SDK 34 this uses LocalRandom. At 34 or above, or when the version is unknown, it
        // uses SecureRandomGenerator.
        defaultSource = (sdkInt != null && sdkInt < 34) ? new LocalRandom() : new SecureRandomGenerator();
    }

    public RandomSource() {
    }

    public int nextThousand() {
        int n;
        int n2;
        // draws again while the value falls in the incomplete last block, keeping the result uniform
        do {
            // The shift clears the sign bit, giving 0 to 2147483647. For example, 2147483000 gives
            // remainder 0, and 2147483000 + 999 overflows, so it is drawn again.
            n = this.nextInt() >>> 1;
            n2 = n % 1000;
        } while (n - n2 + 999 < 0);
        return n2;
    }

    public abstract int nextInt();

    public RandomSource(final int i) {
    }
}
