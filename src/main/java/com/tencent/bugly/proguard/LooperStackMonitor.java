/*
 * Runs lag stack sampling on the main looper and turns finished samples into reports. start reads
 * the looper_stack config into a shared LagParam. It then builds a LooperStackObserver on the main
 * looper, registers it, and sets itself as both the observer's gate and its listener; stop undoes
 * that registration. Samples come back from the stack provider through the observer into
 * onStackCollected. There, a long lag is either parked until a later record closes it or uploaded
 * at once. Sampling needs state to have moved to 2 in start and PluginController to still allow
 * collection.
 */
package com.tencent.bugly.proguard;

import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 基于Looper切面原理的长耗时堆栈采样
 */
public final class LooperStackMonitor extends MonitorPlugin implements Gate, StackListener {

    public static final Companion companion = new Companion((byte) 0);
    /**
     * Set in start and cleared in stop; while non-null, an observer is registered with the main
     * looper.
     */
    private LooperStackObserver looperObserver;
    /**
     * Keeps a second start from registering again; set back to false in stop and when collection
     * is refused.
     */
    private boolean started;
    /**
     * One LagParam instance, filled in start and handed to the observer, so the observer filters
     * with the threshold read at the last start.
     */
    private LagParam lagParam = new LagParam();
    /**
     * Only start changes this, from 0 to 2, and stop leaves it alone; isEnabled needs it to be 2.
     */
    private int state;

    @Override
    public final boolean isEnabled() {
        // The observer calls this at every message start, so refusing collection in
        // PluginController stops sampling without stopping the monitor.
        return state == 2 && PluginController.shouldCollect("looper_stack");
    }

    @Override
    public final String getMonitorName() {
        return "looper_stack";
    }

    @Override
    public final void onStackCollected(MonitorInfo monitorInfo) {
        if (monitorInfo != null) {
            JSONObject jSONObject = monitorInfo.extraInfo;
            if (jSONObject != null) {
                // The report is built before the branch, so the parked map, the close path and the
                // upload below all use the same ReportData.
                ReportData reportInfo = LooperReportHelper.createReportData(monitorInfo);
                // A sample flagged as an ongoing long lag is parked under its requestTime, so a
                // later sample with the same requestTime can close it.
                if (monitorInfo.detectedLongLag) {
                    HashMap<Long, ReportData> map = LooperReportHelper.unfinishedReports;
                    // Caps the parked set: a map already holding 20 entries is emptied before the
                    // new put, so a 21st lag leaves one entry and the map never exceeds 20.
                    if (map.size() >= 20) {
                        map.clear();
                    }
                    map.put(monitorInfo.requestTime, reportInfo);
                    // 等待下次冷启动的标志
                    reportInfo.strategy.setUploadTiming(ReportStrategy.UploadTiming.UPLOAD_NEXT_LAUNCH);
                    if (Logging.debugEnabled) {
                        String string = reportInfo.params.optString("client_identify");
                        Logging logging = Logging.INSTANCE;
                        StringBuilder sb = new StringBuilder("record unfinished long lag clientIdentify, duration: ");
                        sb.append(monitorInfo.duration);
                        sb.append(", requestTime: ");
                        sb.append(monitorInfo.requestTime);
                        sb.append(", clientIdentify: ");
                        sb.append(string);
                        logging.d("RMonitor_looper_report", sb.toString());
                    }
                } else if (monitorInfo.duration >= 5000) {
                    HashMap<Long, ReportData> map = LooperReportHelper.unfinishedReports;
                    ReportData remove = map.remove(Long.valueOf(monitorInfo.requestTime));
                    if (remove != null) {
                        LooperReportHelper.reportRecord(remove);
                    }
                    if (Logging.debugEnabled) {
                        String string = reportInfo.params.optString("client_identify");
                        Logging logging = Logging.INSTANCE;
                        StringBuilder sb = new StringBuilder("deal finished long lag clientIdentify, duration: ");
                        sb.append(monitorInfo.duration);
                        sb.append(", requestTime: ");
                        sb.append(monitorInfo.requestTime);
                        sb.append(", clientIdentify: ");
                        sb.append(string);
                        logging.d("RMonitor_looper_report", sb.toString());
                    }
                }
                // Runs for every sample with extraInfo, parked or not; needsAsyncReport chooses
                // between the async path and a direct ReportUploader call.
                if (LooperReportHelper.needsAsyncReport(monitorInfo)) {
                    LooperReportHelper.reportAsync(reportInfo, monitorInfo);
                } else {
                    new ReportUploader().upload(reportInfo);
                }
            }
            // Called for every non-null sample, even one without extraInfo that produced no
            // report.
            LooperReportHelper.onHandled(monitorInfo);
        }
    }

    @Override
    public final void start() {
        if (!PluginController.canCollect("looper_stack")) {
            started = false;
            Logging.INSTANCE.i("RMonitor_looper_Monitor", "start, can not collect");
            onStartResult(1);
            return;
        } else if (started) {
            Logging.INSTANCE.i("RMonitor_looper_Monitor", "has started yet.");
            return;
        } else {
            PluginConfig config = PluginController.getConfig("looper_stack");
            // A config of any other type counts as missing, so the defaults below apply.
            LooperConfig looperConfig = (LooperConfig) (!(config instanceof LooperConfig) ? null : config);
            if (looperConfig != null) {
                lagParam.threshold = looperConfig.threshold;
                lagParam.sampleInterval = looperConfig.getSampleInterval();
                lagParam.traceEnabled = looperConfig.isTraceEnabled();
            } else {
                // Without a LooperConfig, the threshold is 200 and tracing is off.
                lagParam.threshold = 200;
                lagParam.sampleInterval = 52; // 默认采样间隔
                lagParam.traceEnabled = false;
            }
            Logging.INSTANCE.d("RMonitor_looper_Monitor", "start lagParam: " + lagParam);

            String str;
            LooperStackObserver looperStackObserver = new LooperStackObserver(lagParam);
            this.looperObserver = looperStackObserver;
            Looper looper = Looper.getMainLooper();
            looperStackObserver.looper = looper;
            Thread thread = looper.getThread();
            String name = thread.getName();
            looperStackObserver.looperName = name;
            looperStackObserver.listener = this;
            StackProvider stackProvider = looperStackObserver.stackProvider;
            Thread looperThread = looper.getThread();
            // The observer itself goes to prepare and implements StackListener, so collected
            // stacks pass the observer's threshold filter before they reach this monitor.
            stackProvider.prepare(looperThread, looperStackObserver.lagParam, looperStackObserver);
            looperStackObserver.gate = this;
            Looper observerLooper = looperStackObserver.looper;
            if (observerLooper != null) {
                LooperMonitorRegistry.Companion.register(observerLooper, looperStackObserver);
            }
            StringBuilder sb = new StringBuilder("prepare, looperName[");
            str = looperStackObserver.looperName;
            sb.append(str);
            sb.append(']');
            Logging.INSTANCE.i("RMonitor_looper_Observer", sb.toString());
            // looperObserver was just assigned, so this is true here and start reports result 0.
            started = looperObserver != null;
            if (this.started) {
                onStartResult(0);
            } else {
                onStartResult(2);
            }
            // Only the first successful start moves state from 0 to 2; later starts leave it as it
            // is.
            synchronized (Integer.valueOf(this.state)) {
                if (this.state == 0) {
                    this.state = 2;
                }
            }
        }
    }

    @Override
    public final void stop() {
        String str;
        Logging.INSTANCE.i("RMonitor_looper_Monitor", "stop");
        // Unregisters the observer from its looper, clears that looper and stops the provider, so
        // no more samples are produced.
        LooperStackObserver looperStackObserver = this.looperObserver;
        if (looperStackObserver != null) {
            Looper looper = looperStackObserver.looper;
            if (looper != null) {
                LooperMonitorRegistry.Companion.unregister(looper, looperStackObserver);
            }
            looperStackObserver.looper = null;
            looperStackObserver.stackProvider.stop();
            StringBuilder sb = new StringBuilder("stop, looperName[");
            str = looperStackObserver.looperName;
            sb.append(str);
            sb.append(']');
            Logging.INSTANCE.i("RMonitor_looper_Observer", sb.toString());
        }
        // Dropping the observer and clearing started lets the next start build a new observer from
        // freshly read config; state stays at 2.
        this.looperObserver = null;
        this.started = false;
        onStopped();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
