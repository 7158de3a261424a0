/*
 * Abstract base for metric classes, implementing MetricSource and adding no members.
 */
package com.tencent.bugly.proguard;

public abstract class MetricBase implements MetricSource {
}
