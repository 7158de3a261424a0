package futures;

/**
 * Node in a future's linked list of waiting threads. EMPTY is not bound to any thread.
 */
public final class Waiter {
    public static final Waiter EMPTY;
    public volatile Thread thread;
    public volatile Waiter next;

    static {
        EMPTY = new Waiter(0);
    }

    /**
     * Binds the new waiter to the calling thread through AbstractFuture.ATOMIC_HELPER.
     */
    public Waiter() {
        super();
        AbstractFuture.ATOMIC_HELPER.x(this, Thread.currentThread());
    }

    // creates a waiter that is not bound to the current thread
    public Waiter(final int i) {
    }
}
