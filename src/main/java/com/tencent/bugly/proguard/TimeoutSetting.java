/*
 * Holds a mutable delay that starts at the constructor's default and switches between a
 * caller-given fast value and a fixed slow value of 30000.
 */
package com.tencent.bugly.proguard;

public final class TimeoutSetting extends TimeSwitch {
    /**
     * Public and overwritten by each switch: new TimeoutSetting(5000, 1000) reads 5000, then 1000
     * after switchToFast, then 30000 after switchToSlow.
     */
    public long currentDelay;
    private final long fastDelay;
    private final long slowDelay = 30000L;

    public TimeoutSetting(long defaultDelay, long fastDelay) {
        this.currentDelay = defaultDelay;
        this.fastDelay = fastDelay;
    }

    @Override
    public final void switchToFast() {
        this.currentDelay = this.fastDelay;
    }

    @Override
    public final void switchToSlow() {
        this.currentDelay = this.slowDelay;
    }
}
