/*
 * Holds one process-wide ReportRegistry, created at class initialization and returned by
 * getRegistry; the private constructor leaves INSTANCE as the only instance.
 */
package com.tencent.bugly.proguard;

public final class ModuleRegistry {
    public static final ModuleRegistry INSTANCE = new ModuleRegistry();
    private static ReportRegistry registry = new ReportRegistry();

    private ModuleRegistry() {
    }

    public static ReportRegistry getRegistry() {
        return registry;
    }
}
