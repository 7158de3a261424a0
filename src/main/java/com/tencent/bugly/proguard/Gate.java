/*
 * Tells a stack collector whether sampling may run right now.
 */
package com.tencent.bugly.proguard;

/**
 * 是否允许采集堆栈
 */
public interface Gate {
    boolean isEnabled();
}
