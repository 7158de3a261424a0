/*
 * A Throwable that captures no stack: fillInStackTrace returns the instance itself in either mode,
 * so constructing one does no stack walk.
 */
package futures;

public final class LightweightThrowable extends Throwable {
    /**
     * Selects the branch in fillInStackTrace: 0 takes one path and any other value takes the
     * other.
     */
    public final int mode;

    private final synchronized Throwable selfForMode0() {
        return this;
    }

    private final synchronized Throwable selfForMode1() {
        return this;
    }

    // no stack trace is captured
    @Override
    public final Throwable fillInStackTrace() {
        switch (mode) {
            case 0: {
                this.selfForMode0();
                return this;
            }
            default: {
                this.selfForMode1();
                return this;
            }
        }
    }

    public LightweightThrowable(final String s, final int mode) {
        super(s);
        this.mode = mode;
    }
}
