package com.tencent.bugly.proguard;

/**
 * 用于触发上报的关联函数
 */
public interface StackListener {
    /**
     * The implementations in this package ignore a null argument.
     */
    void onStackCollected(MonitorInfo monitorInfo);
}
