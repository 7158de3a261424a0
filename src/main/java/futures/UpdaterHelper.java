/*
 * Performs the atomic field operations AbstractFuture needs through five
 * AtomicReferenceFieldUpdater instances given by the caller, covering a waiter's thread and next
 * fields and a future's waiters, listeners and value fields. The three compare-and-set methods d,
 * e and f share one loop. Each returns true once the field moves from the expected object to the
 * update, and returns false only after it sees that the field holds something else. The methods w
 * and x write a waiter's fields with lazySet, without a compare.
 */
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import com.bumptech.glide.c_2;

/**
 * Atomic field updater form of the helper; SynchronizedHelper keeps the same contract using locks.
 */
public final class UpdaterHelper extends c_2 {
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater waitersUpdater;
    public final AtomicReferenceFieldUpdater listenersUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    public UpdaterHelper(final AtomicReferenceFieldUpdater threadUpdater, final AtomicReferenceFieldUpdater nextUpdater, final AtomicReferenceFieldUpdater waitersUpdater, final AtomicReferenceFieldUpdater listenersUpdater, final AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    /**
     * If the exchange fails while the field still holds the expected node, it tries again; a
     * different node there means another thread won, and false is returned.
     */
    @Override
    public final boolean d(final AbstractFuture abstractFuture, final ListenerNode listenerNode, final ListenerNode update) {
        retry:
        while (true) {
            final AtomicReferenceFieldUpdater listenersUpdater = this.listenersUpdater;
            if (listenersUpdater.compareAndSet(abstractFuture, listenerNode, update)) {
                return true;
            }
            // This while acts as an if: it never loops by itself and only jumps back to retry.
            while (listenersUpdater.get(abstractFuture) == listenerNode) {
                continue retry;
            }
            break;
        }
        return false;
    }

    @Override
    public final boolean e(final AbstractFuture abstractFuture, final Object o, final Object update) {
        retry:
        while (true) {
            final AtomicReferenceFieldUpdater valueUpdater = this.valueUpdater;
            if (valueUpdater.compareAndSet(abstractFuture, o, update)) {
                return true;
            }
            while (valueUpdater.get(abstractFuture) == o) {
                continue retry;
            }
            break;
        }
        return false;
    }

    @Override
    public final boolean f(final AbstractFuture abstractFuture, final Waiter waiter, final Waiter update) {
        retry:
        while (true) {
            final AtomicReferenceFieldUpdater waitersUpdater = this.waitersUpdater;
            if (waitersUpdater.compareAndSet(abstractFuture, waiter, update)) {
                return true;
            }
            while (waitersUpdater.get(abstractFuture) == waiter) {
                continue retry;
            }
            break;
        }
        return false;
    }

    @Override
    public final void w(final Waiter waiter, final Waiter update) {
        this.nextUpdater.lazySet(waiter, update);
    }

    @Override
    public final void x(final Waiter waiter, final Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }
}
