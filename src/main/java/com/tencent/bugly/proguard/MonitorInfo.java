/*
 * Holds one lag sample: the thread it came from, its request time, how long it lasted, an extra
 * JSON payload and sampling statistics. Instances are reused through a per-thread ObjectPool, so
 * reset has to clear every field that copy transfers. A copy is a new object outside the pool, so
 * it stays valid after the original goes back to the pool.
 */
package com.tencent.bugly.proguard;

import org.json.JSONObject;

public final class MonitorInfo extends ObjectPool.Recyclable {
    /**
     * Each thread gets its own pool, so recycle puts an instance into the calling thread's pool.
     */
    private static final ThreadLocal<ObjectPool> pool = new ThreadLocal<>();
    public static final PoolAccessor companion = new PoolAccessor((byte) 0);
    private volatile long cacheRealStackTime;
    public volatile long duration;
    public volatile JSONObject extraInfo;
    public volatile boolean appInForeground;
    public volatile String threadId = "";
    public volatile String threadName = "";
    public volatile String scene;
    public volatile long requestTime;

    public final LagParam lagParam = new LagParam();
    public long collectStackDelayMs;
    public long collectStackCostUs;
    public int collectStackCount;
    public boolean quickTraceFlag;
    public boolean detectedLongLag;

    public static final ThreadLocal getPool() {
        return pool;
    }

    /**
     * extraInfo is assigned by reference, so the copy and the original share one JSONObject;
     * lagParam goes through copyFrom into the copy's own LagParam.
     */
    public final MonitorInfo copy() {
        MonitorInfo monitorInfo = new MonitorInfo();
        monitorInfo.threadId = this.threadId;
        monitorInfo.threadName = this.threadName;
        monitorInfo.scene = this.scene;
        monitorInfo.requestTime = this.requestTime;
        monitorInfo.cacheRealStackTime = this.cacheRealStackTime;
        monitorInfo.duration = this.duration;
        monitorInfo.extraInfo = this.extraInfo;
        monitorInfo.appInForeground = this.appInForeground;
        monitorInfo.lagParam.copyFrom(this.lagParam);
        monitorInfo.collectStackDelayMs = this.collectStackDelayMs;
        monitorInfo.collectStackCostUs = this.collectStackCostUs;
        monitorInfo.collectStackCount = this.collectStackCount;
        monitorInfo.quickTraceFlag = this.quickTraceFlag;
        monitorInfo.detectedLongLag = this.detectedLongLag;
        return monitorInfo;
    }

    /**
     * Turns extraInfo into its string form and returns true only when that string is longer than
     * 524288 characters; a null extraInfo or any exception during the conversion gives false.
     */
    public final boolean isOversized() {
        boolean z;
        try {
            JSONObject jSONObject = this.extraInfo;
            String valueOf = jSONObject != null ? String.valueOf(jSONObject) : null;
            if (valueOf == null || valueOf.length() <= 524288) {
                z = false;
            } else {
                z = true;
            }
            return z;
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public final void reset() {
        this.threadId = "";
        this.threadName = "";
        this.scene = null;
        this.requestTime = 0;
        this.cacheRealStackTime = 0;
        this.duration = 0;
        this.extraInfo = null;
        this.appInForeground = false;
        this.lagParam.reset();
        this.collectStackDelayMs = 0;
        this.collectStackCostUs = 0;
        this.collectStackCount = 0;
        this.quickTraceFlag = false;
        this.detectedLongLag = false;
    }

    @Override
    public final String toString() {
        // Some labels differ from the field names, for example requestTime prints as
        // lastStackRequestTime; extraInfo is not printed.
        return "MonitorInfo(threadId=" + this.threadId + ", threadName=" + this.threadName + ", scene=" + this.scene + ", lastStackRequestTime=" + this.requestTime + ", cacheRealStackTime=" + this.cacheRealStackTime + ", duration=" + this.duration + ", isAppInForeground=" + this.appInForeground + ", lagParam=" + this.lagParam + ", collectStackMsgDelayInMs=" + this.collectStackDelayMs + ", collectStackMsgCostInUs=" + this.collectStackCostUs + ", collectStackMsgCount=" + this.collectStackCount + ", quickTraceFlag=" + this.quickTraceFlag + ", isDetectedLongLag=" + this.detectedLongLag + ")";
    }

    public static final class PoolAccessor {
        private PoolAccessor() {
        }

        public PoolAccessor(byte b) {
            this();
        }

        public static void recycle(MonitorInfo monitorInfo) {
            getPoolInstance().recycle(monitorInfo);
        }

        /**
         * Creates the calling thread's pool on first use, with MonitorInfo.class and 10, and
         * returns that same pool on later calls from the thread.
         */
        public static ObjectPool getPoolInstance() {
            ObjectPool objectPool = (ObjectPool) MonitorInfo.getPool().get();
            if (objectPool != null) {
                return objectPool;
            }
            ObjectPool created = new ObjectPool(MonitorInfo.class, 10);
            MonitorInfo.getPool().set(created);
            return created;
        }
    }

}
