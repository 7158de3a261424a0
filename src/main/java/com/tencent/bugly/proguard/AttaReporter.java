/*
 * Contract for sending one named event with two integer codes and a long value.
 */
package com.tencent.bugly.proguard;

public interface AttaReporter {
    void report(String eventName, int code, int subCode, long value);
}
