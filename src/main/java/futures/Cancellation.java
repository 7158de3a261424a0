/*
 * Marks a future as cancelled and carries an optional cause; two shared instances without a cause
 * exist unless AbstractFuture.debug is set, in which case both stay null.
 */
package futures;

public final class Cancellation {
    public static Cancellation cancelled;
    public static Cancellation cancelledNoStack;
    public final Throwable cause;

    static {
        if (AbstractFuture.debug) {
            cancelledNoStack = (cancelled = null);
        } else {
            cancelled = new Cancellation(null, false);
            cancelledNoStack = new Cancellation(null, true);
        }
    }

    public Cancellation(final Throwable cause, final boolean b) {
        this.cause = cause;
    }
}
