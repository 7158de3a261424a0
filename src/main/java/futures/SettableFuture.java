package futures;

public final class SettableFuture extends AbstractFuture {

    /**
     * A null result is stored as NULL_VALUE because a null field means not yet set. Only the first
     * set succeeds.
     */
    public final boolean set(final Object o) {
        Object null_VALUE = o;
        if (null_VALUE == null) {
            null_VALUE = AbstractFuture.NULL_VALUE;
        }
        if (AbstractFuture.UNSAFE.e(this, null, null_VALUE)) {
            AbstractFuture.complete(this);
            return true;
        }
        return false;
    }
}
