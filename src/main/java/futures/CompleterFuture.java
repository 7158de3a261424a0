/*
 * Gives callers a Future whose state and waiting live in a DelegatedFuture, while holding only a
 * weak link to the CompleterReference that completes it. The get, isDone and toString calls go
 * straight to the delegate. A cancel that succeeds also clears the reference's tag and future and
 * sets its completer to null.
 */
package futures;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CompleterFuture implements Future
{
    /**
     * Weak, so this future does not keep the reference reachable; once it is collected,
     * CompleterReference.finalize can fail a still-pending future.
     */
    public final WeakReference completerRef;
    public final DelegatedFuture delegate;
    
    public CompleterFuture(final CompleterReference completerReference) {
        super();
        this.delegate = new DelegatedFuture(this);
        this.completerRef = new WeakReference<>(completerReference);
    }
    
    @Override
    public final boolean cancel(final boolean b) {
        // Read before cancelling; it is null if the reference has already been collected, and then
        // only the delegate changes.
        final CompleterReference completerReference = (CompleterReference) this.completerRef.get();
        final boolean cancel = this.delegate.cancel(b);
        if (cancel && completerReference != null) {
            completerReference.tag = null;
            completerReference.future = null;
            completerReference.completer.set(null);
        }
        return cancel;
    }
    
    @Override
    public final Object get() throws InterruptedException {
        return this.delegate.get();
    }
    
    @Override
    public final Object get(final long n, final TimeUnit unit) throws InterruptedException, TimeoutException {
        return this.delegate.get(n, unit);
    }
    
    @Override
    public final boolean isCancelled() {
        // True for any Cancellation in the delegate's value slot, whether a shared instance or one
        // with a cause.
        return this.delegate.value instanceof Cancellation;
    }
    
    @Override
    public final boolean isDone() {
        return this.delegate.isDone();
    }
    
    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
