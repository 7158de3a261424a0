/*
 * Connects looper message callbacks to a stack provider and filters what it returns. Each message
 * start asks the gate whether to sample; each end passes the message's start and end times to the
 * provider. Returned samples over the threshold are posted to TaskRunner and forwarded to
 * listener, which LooperStackMonitor sets after construction along with gate, looper and
 * looperName.
 */
package com.tencent.bugly.proguard;

import android.os.Debug;
import android.os.Looper;

/**
 * Looper切面原理的长耗时堆栈采样
 */
public final class LooperStackObserver implements LooperMessageObserver, StackListener {
    public static final Companion companion = new Companion((byte) 0);
    private boolean collecting;
    Gate gate;
    Looper looper;
    LagParam lagParam;
    String looperName;
    StackListener listener;
    StackProvider stackProvider;

    /**
     * Picks the provider once per observer: with probability getQuickStackRatio, and only if
     * QuickStackProvider.isAvailable is true, quick sampling is used, otherwise
     * DefaultStackProvider. Math.random is below 1, so a ratio of 0.25 picks quick for about a
     * quarter of observers and 0 never does.
     */
    public LooperStackObserver(LagParam lagParam) {
        this.lagParam = lagParam;
        BaseStackProvider provider;
        PluginConfig config = ModuleRegistry.getRegistry().getPlugin("looper_stack").config;
        if (config instanceof LooperConfig && Math.random() < ((LooperConfig) config).getQuickStackRatio()) {
            provider = new QuickStackProvider(); // 按照一定比例启用trace分析
            if (QuickStackProvider.isAvailable()) {
                Logging.INSTANCE.d("RMonitor_looper_Observer", "getStackProvider, QuickStackProvider");
                this.stackProvider = provider;
                this.collecting = true;
                return;
            }
        }
        provider = new DefaultStackProvider();
        this.stackProvider = provider;
        this.collecting = true;
    }

    public static final StackListener getListener(LooperStackObserver observer) {
        return observer.listener;
    }

    @Override
    public final void onStackCollected(final MonitorInfo monitorInfo) {
        // Samples taken while a debugger is attached are dropped, and only durations strictly
        // above the threshold pass, so with the default of 200 a duration of exactly 200 is
        // dropped.
        if (Debug.isDebuggerConnected()) {
            Logging.INSTANCE.d("RMonitor_looper_Observer", "onAfterStack, in debugger mode.");
            return;
        }
        // 不上报不超过阈值的任务
        if (monitorInfo != null && monitorInfo.duration > this.lagParam.threshold) {
            TaskRunner.post(new Runnable() {
                @Override
                public final void run() {
                    // listener is read when the task runs, so clearing it before then drops the
                    // sample.
                    StackListener stackListener = LooperStackObserver.getListener(LooperStackObserver.this);
                    if (stackListener != null) {
                        stackListener.onStackCollected(monitorInfo);
                    }
                }
            });
        }
    }

    @Override
    public final void onMessageStart(String str, long j) {
        Gate gate = this.gate;
        // A null gate means nothing is sampled for this message.
        this.collecting = gate != null ? gate.isEnabled() : false;
        if (this.collecting) {
            this.stackProvider.beginCollect();
        }
    }

    @Override
    public final void onMessageEnd(String msg, long start, long end) {
        if (this.collecting) {
            this.stackProvider.endCollect(start, end);
        }
        this.collecting = true;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
