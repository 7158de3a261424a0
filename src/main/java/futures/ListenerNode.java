/*
 * One node of a singly linked listener list that pairs a Runnable with the Executor that runs it;
 * EMPTY is a shared node whose fields are both null.
 */
package futures;

import java.util.concurrent.Executor;

import executors.DirectExecutor;

public final class ListenerNode {
    public static final ListenerNode EMPTY;
    public final Runnable runnable;
    public final Executor executor;
    public ListenerNode next;

    static {
        EMPTY = new ListenerNode(null, null);
    }

    public ListenerNode(final Runnable runnable, final DirectExecutor executor) {
        this.runnable = runnable;
        this.executor = executor;
    }
}
