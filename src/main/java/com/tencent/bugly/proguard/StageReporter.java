/*
 * Remembers the latest stage name and pushes it to the native crash handler after a delay of
 * 10000, merging the changes made before the push into one. For example, setStage("a") then
 * setStage("b") schedules one task, and that task sends "b". Setting a stage equal to the current
 * one, with nulls compared by TextUtils.equals, does nothing.
 */
package com.tencent.bugly.proguard;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

public final class StageReporter implements StageListener {
    private StageTask pendingTask;
    String stage;
    boolean scheduled;

    public StageReporter() {
        this.pendingTask = null;
        this.scheduled = false;
        this.stage = null;
    }

    @Override
    public final void setStage(String stage) {
        if (!TextUtils.equals(this.stage, stage)) {
            this.stage = stage;
            // Only one delayed push is pending at a time; it sends the latest stage.
            if (!this.scheduled) {
                if (this.pendingTask == null) {
                    // One task instance is created lazily and reused for every later push.
                    this.pendingTask = new StageTask((byte) 0);
                }
                this.scheduled = true;
                Scheduler.postDelayed(this.pendingTask, 10000L);
            }
        }
    }

    public final class StageTask implements Runnable {
        private StageTask() {
        }

        @Override
        public final void run() {
            NativeCrashHandler instance = NativeCrashHandler.getInstance();
            if (instance != null) {
                instance.setStage(StageReporter.this.stage);
            }

            // Cleared after the push, so the next change schedules a new task; if the handler is
            // null the stage is not sent, but the flag is still cleared.
            StageReporter.this.scheduled = false;
        }

        public StageTask(byte b) {
            this();
        }
    }
}
