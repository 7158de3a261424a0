/*
 * Continuation object that resumes HybridResolver.tryConnect, holding the owner and fields for
 * state carried across a suspension.
 */
package app.hybrid;

import coroutines.SuspendContinuation;

public final class StateContinuation extends SuspendContinuation {
    public Object result;
    public int label;
    public final HybridResolver owner;
    public HybridResolver state;
    public String sourceUrl;
    public int attempt;

    public StateContinuation(HybridResolver owner, SuspendContinuation completion) {
        super(completion);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets label's highest bit, then re-enters tryConnect with this object, null and 0.
        this.label |= Integer.MIN_VALUE;
        return HybridResolver.tryConnect(owner, (String) null, 0, this);
    }
}
