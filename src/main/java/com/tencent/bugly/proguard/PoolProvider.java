/*
 * Hands out one of two lazily created pools with the same class and size. One is shared by the
 * main thread and the stack collect thread tied to it, and the other serves every other thread.
 */
package com.tencent.bugly.proguard;

import android.os.Looper;

public final class PoolProvider {
    private volatile ObjectPool mainPool = null;
    private final Class<? extends ObjectPool.Recyclable> poolClass;
    private final int poolSize;
    private volatile ObjectPool workerPool = null;

    public PoolProvider(Class<? extends ObjectPool.Recyclable> cls, int i) {
        this.poolClass = cls;
        this.poolSize = i;
    }

    public final ObjectPool getPool() {
        Thread thread = Looper.getMainLooper().getThread();
        Thread currentThread = Thread.currentThread();
        // The stack collect thread is found through the looper that StackCollectThread.getLooper
        // returns for the main thread.
        if (currentThread == thread || StackCollectThread.getLooper(thread).getThread() == currentThread) {
            if (this.mainPool == null) {
                this.mainPool = new ObjectPool(this.poolClass, this.poolSize);
            }
            return this.mainPool;
        }
        if (this.workerPool == null) {
            this.workerPool = new ObjectPool(this.poolClass, this.poolSize);
        }
        return this.workerPool;
    }
}
