/*
 * Passes a list of crash strings unchanged to ReportDispatcher.report.
 */
package com.tencent.bugly.proguard;

import java.util.List;

public final class ReportBridge {
    private static Switchable switchable = null;

    public static void report(List<String> crashList) {
        ReportDispatcher.report(crashList);
    }
}
