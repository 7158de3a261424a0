/*
 * A pooled record of one distinct stack trace in a run of samples, holding its sequence number,
 * how many consecutive samples repeated it, and when it started and was last stamped. Frames are
 * taken from and returned to the pool that PoolProvider picks for the calling thread.
 */
package com.tencent.bugly.proguard;

public final class StackFrame extends ObjectPool.Recyclable {
    public static final FramePoolAccessor companion = new FramePoolAccessor((byte) 0);
    private static final PoolProvider poolProvider = new PoolProvider(StackFrame.class, 50);
    public int repeatCount;
    public int sequenceNo;
    public StackTraceElement[] stackTrace;
    public long startTime;
    public long timestamp;

    public static final PoolProvider getPoolProvider() {
        return poolProvider;
    }

    /**
     * Starts a frame with repeatCount 1 and startTime equal to timestamp; timestamp can be moved
     * later while startTime keeps the first sighting.
     */
    public final void init(int i, StackTraceElement[] stackTraceElementArr) {
        this.sequenceNo = i;
        this.timestamp = System.currentTimeMillis();
        this.startTime = this.timestamp;
        this.repeatCount = 1;
        this.stackTrace = stackTraceElementArr;
    }

    @Override
    public final void reset() {
        this.startTime = 0;
        this.timestamp = 0;
        this.repeatCount = 0;
        this.sequenceNo = 0;
        this.stackTrace = null;
    }

    public static final class FramePoolAccessor {
        private FramePoolAccessor() {
        }

        public FramePoolAccessor(byte b) {
            this();
        }

        public static void recycle(StackFrame stackFrame) {
            ObjectPool pool = StackFrame.getPoolProvider().getPool();
            pool.recycle(stackFrame);
        }

        public static StackFrame obtain() {
            ObjectPool pool = StackFrame.getPoolProvider().getPool();
            ObjectPool.Recyclable recyclable = pool.obtain(StackFrame.class);
            // Returns null when the pool yields nothing, so callers have to check.
            return recyclable != null ? (StackFrame) recyclable : null;
        }
    }
}
