/*
 * Holds the completer side of a CompleterFuture: a tag, the future and a SettableFuture. When the
 * object is finalized, a future that is not done is failed with a message naming the tag, and the
 * completer is then set to null.
 */
package futures;

import java.io.Serializable;

public final class CompleterReference {
    public CompleterFuture future;
    public SettableFuture completer;
    public Serializable tag;

    public CompleterReference() {
        super();
    }

    @Override
    public final void finalize() {
        final CompleterFuture future = this.future;
        if (future != null) {
            final AbstractFuture delegate = future.delegate;
            if (!delegate.isDone()) {
                final Failure failure = new Failure(new LightweightThrowable("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.tag, 1));
                // Swaps null for the failure; if the value is already set, nothing further
                // happens.
                if (AbstractFuture.ATOMIC_HELPER.e(delegate, null, failure)) {
                    AbstractFuture.complete(delegate);
                }
            }
        }
        final SettableFuture completer = this.completer;
        if (completer != null) {
            completer.set(null);
        }
    }
}
