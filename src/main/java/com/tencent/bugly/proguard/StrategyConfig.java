/*
 * Holds crash-reporting strategy settings: a daily count, a retry limit, a sample rate, a timeout,
 * a tag, a version, feature switches and two listener slots. The constructor takes mode, sample
 * rate and timeout from Constants and leaves tag and version null. Every accessor is synchronized
 * on the instance, so reads and writes through these methods never interleave. mode and debugMode
 * are package-private and bypass that lock.
 */
package com.tencent.bugly.proguard;

import java.util.Locale;

public final class StrategyConfig {
    private boolean allowRetry;
    private boolean anrTraceEnabled;
    private boolean autoUpload;
    private boolean captureEnabled;
    boolean debugMode;
    private boolean launchEnabled;
    int mode;
    private boolean merged;
    private PendingTask pendingTask;
    private t9.StrategyListener primaryListener;
    private u9.ReportListener secondaryListener;
    private boolean started;
    private boolean stackEnabled;
    private int timeout;

    /**
     * Fixed at declaration and left alone by the constructor; maxDailyCount is what toString
     * prints as ODay.
     */
    private int maxDailyCount = 10;
    private int retryLimit = 31;
    private int sampleRate;
    private String tag;

    private String version;

    public StrategyConfig() {
        this.mode = Constants.DEFAULT_MODE;
        this.tag = null;
        this.started = false;
        this.version = null;
        this.sampleRate = Constants.DEFAULT_SAMPLE_RATE;
        this.timeout = Constants.DEFAULT_TIMEOUT;
        // Six switches start enabled; only debugMode starts off, and merged keeps Java's default
        // false.
        this.stackEnabled = true;
        this.launchEnabled = true;
        this.anrTraceEnabled = true;
        this.debugMode = false;
        this.autoUpload = true;
        this.allowRetry = true;
        this.captureEnabled = true;
        this.pendingTask = null;
    }

    public final synchronized t9.StrategyListener getPrimaryListener() {
        return this.primaryListener;
    }

    public final synchronized void setPrimaryListener(t9.StrategyListener listener) {
    }

    public final synchronized u9.ReportListener getSecondaryListener() {
        return this.secondaryListener;
    }

    public final synchronized void setSecondaryListener(u9.ReportListener listener) {
    }

    @Deprecated
    public final synchronized boolean isAutoUpload() {
        return this.autoUpload;
    }

    @Deprecated
    public final synchronized int getMaxDailyCount() {
        return this.maxDailyCount;
    }

    @Deprecated
    public final synchronized boolean isMerged() {
        return this.merged;
    }

    @Deprecated
    public final synchronized String getTag() {
        return this.tag;
    }

    @Deprecated
    public final synchronized boolean isStarted() {
        return this.started;
    }

    @Deprecated
    public final synchronized int getSampleRate() {
        return this.sampleRate;
    }

    @Deprecated
    public final synchronized String getVersion() {
        return this.version;
    }

    @Deprecated
    public final synchronized int getTimeout() {
        return this.timeout;
    }

    /**
     * Each enable method sets its flag to true and nothing else, so calling it again has no
     * further effect.
     */
    public final synchronized void enableLaunch() {
        this.launchEnabled = true;
    }

    public final synchronized boolean isLaunchEnabled() {
        return this.launchEnabled;
    }

    public final synchronized void enableStack() {
        this.stackEnabled = true;
    }

    public final synchronized boolean isStackEnabled() {
        return this.stackEnabled;
    }

    public final synchronized void enableAnrTrace() {
        this.anrTraceEnabled = true;
    }

    /**
     * Reads anrTraceEnabled, the flag set by enableAnrTrace.
     */
    public final synchronized boolean isEnableCatchAnrTrace() {
        return this.anrTraceEnabled;
    }

    @Deprecated
    public final synchronized int getRetryLimit() {
        return this.retryLimit;
    }

    @Deprecated
    public final synchronized boolean isAllowRetry() {
        return this.allowRetry;
    }

    public final synchronized boolean isCaptureEnabled() {
        return this.captureEnabled;
    }

    @Override
    public final synchronized String toString() {
        try {
            Locale locale = Locale.US;
            // With defaults and no other changes this yields "[ODay:10,isMerged:false,tag:null]".
            return "[ODay:" + this.maxDailyCount + ",isMerged:" + this.merged + ",tag:" + this.tag + "]";
        } catch (Throwable t) {
            // Any failure yields "error"; the stack trace is printed only when ErrorUtil.handle
            // returns false.
            if (!ErrorUtil.handle(t)) {
                t.printStackTrace();
            }
            return "error";
        }
    }
}
