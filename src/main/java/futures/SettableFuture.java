/*
 * Completes the future once: null is stored as NULL_VALUE, and only a set that swaps its value in
 * from null runs completion and returns true.
 */
package futures;

public final class SettableFuture extends AbstractFuture {

    public final boolean set(final Object o) {
        Object value = o;
        if (value == null) {
            value = AbstractFuture.NULL_VALUE;
        }
        if (AbstractFuture.ATOMIC_HELPER.e(this, null, value)) {
            AbstractFuture.complete(this);
            return true;
        }
        return false;
    }
}
