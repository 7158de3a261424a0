/*
 * Method-less marker type; SwitchFlag implements it and ReportBridge declares a field of it.
 */
package com.tencent.bugly.proguard;

public interface Switchable {
}
