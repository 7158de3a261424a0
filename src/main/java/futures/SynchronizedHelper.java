package futures;

import com.bumptech.glide.c_2;

/**
 * Same compare-and-set contract as UpdaterHelper, done under the future's monitor. The check and
 * the write are atomic only if every writer of these fields takes the same lock.
 */
public final class SynchronizedHelper extends c_2 {
    @Override
    public final boolean d(final AbstractFuture abstractFuture, final ListenerNode listenerNode, final ListenerNode listeners) {
        synchronized (abstractFuture) {
            if (abstractFuture.listeners == listenerNode) {
                abstractFuture.listeners = listeners;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean e(final AbstractFuture abstractFuture, final Object o, final Object value) {
        synchronized (abstractFuture) {
            if (abstractFuture.value == o) {
                abstractFuture.value = value;
                return true;
            }
            return false;
        }
    }

    @Override
    public final boolean f(final AbstractFuture abstractFuture, final Waiter waiter, final Waiter waiters) {
        synchronized (abstractFuture) {
            if (abstractFuture.waiters == waiter) {
                abstractFuture.waiters = waiters;
                return true;
            }
            return false;
        }
    }

    /**
     * Plain writes; next and thread are volatile in Waiter, so other threads see them.
     */
    @Override
    public final void w(final Waiter waiter, final Waiter next) {
        waiter.next = next;
    }

    @Override
    public final void x(final Waiter waiter, final Thread thread) {
        waiter.thread = thread;
    }
}
