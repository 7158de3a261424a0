/*
 * Gives a process-wide singleton that forwards report calls to an AttaReporterImpl created by
 * reflection at construction. If that creation throws, the failure is logged and the delegate
 * stays null, so every later report call is dropped without effect.
 */
package com.tencent.bugly.proguard;

public final class AttaReportDelegate implements AttaReporter {

    public static final class InstanceHolder {
        private static final AttaReportDelegate INSTANCE = new AttaReportDelegate();

        public static AttaReportDelegate getInstance() {
            return INSTANCE;
        }
    }

    @Override // com.tencent.bugly.proguard.AttaReporter
    public final void report(String eventName, int code, int subCode, long value) {
        // Reads the final field into a local; a null delegate means construction failed, and the
        // event is then discarded.
        AttaReporter attaReporter = this.delegate;
        if (attaReporter != null) {
            attaReporter.report(eventName, code, subCode, value);
        }
    }

    private final AttaReporter delegate;
    
    private AttaReportDelegate() {
        AttaReporter attaReporter;
        try {
            attaReporter = (AttaReporter) AttaReporterImpl.class.newInstance();
        }
        catch (Throwable t) {
            try {
                Logging.INSTANCE.exception("",  "init atta report fail", t);
            }
            finally {
                this.delegate = null;
            }
            return;
        }
        this.delegate = attaReporter;
    }
}
