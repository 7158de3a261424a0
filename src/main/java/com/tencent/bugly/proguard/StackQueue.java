/*
 * Collapses successive stack samples into frames, keeping consecutive identical traces as one
 * frame with a repeat count. The newest frame stays in currentFrame until a different trace
 * arrives and then moves into frames. reset returns both to the frame pool, and the queue itself
 * is pooled through PoolProvider.
 */
package com.tencent.bugly.proguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class StackQueue extends ObjectPool.Recyclable {
    public static final QueueAccessor companion = new QueueAccessor((byte) 0);
    private static final PoolProvider poolProvider = new PoolProvider(StackQueue.class, 35);
    /**
     * Counts every sample added, repeats included, so a new frame's sequenceNo is the index of its
     * first sample.
     */
    private int frameCount;
    public final List<StackFrame> frames = new ArrayList();
    public StackFrame currentFrame;

    private static StackFrame obtainFrame(int sequence, StackTraceElement[] stackTrace) {
        StackFrame obtain = StackFrame.FramePoolAccessor.obtain();
        if (obtain != null) {
            obtain.init(sequence, stackTrace);
        }
        return obtain;
    }

    public static final PoolProvider getPoolProvider() {
        return poolProvider;
    }

    /**
     * Example: traces A, A, B give frame A with sequenceNo 0 and repeatCount 2, moved into frames,
     * and currentFrame B with sequenceNo 2. Traces match only with equal length and every element
     * equal by Objects.equals.
     */
    public final void addStack(StackTraceElement[] stackTrace) {
        StackFrame current = currentFrame;
        // If obtainFrame returned null before, the next sample starts a new frame here.
        if (current == null) {
            currentFrame = obtainFrame(frameCount, stackTrace);
        } else {
            StackTraceElement[] stackTraceElementArr = current.stackTrace;
            if (stackTraceElementArr != null && stackTraceElementArr.length == stackTrace.length) {
                int length = stackTraceElementArr.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        // 与当前帧完全相同，只累加重复次数
                        current.repeatCount++;
                        frameCount++;
                        return;
                    }
                    if (!Objects.equals(stackTraceElementArr[index], stackTrace[index])) {
                        break;
                    }
                    index++;
                }
            }
            addFrame(current);
            currentFrame = obtainFrame(frameCount, stackTrace);
        }
        frameCount++;
    }

    @Override
    public final void reset() {
        StackFrame it = currentFrame;
        if (it != null) {
            StackFrame.FramePoolAccessor.recycle(it);
        }
        currentFrame = null;
        int size = frames.size();
        for (int index = 0; index < size; index++) {
            StackFrame.FramePoolAccessor.recycle(frames.get(index));
        }
        frames.clear();
        frameCount = 0;
    }

    public final void addFrame(StackFrame stackFrame) {
        if (stackFrame != null) {
            // timestamp is overwritten with the time the frame is closed, while startTime still
            // holds when it was opened.
            stackFrame.timestamp = System.currentTimeMillis();
            this.frames.add(stackFrame);
        }
    }

    public static final class QueueAccessor {
        private QueueAccessor() {
        }

        public QueueAccessor(byte b) {
            this();
        }

        public static void recycle(StackQueue stackQueue) {
            ObjectPool pool = StackQueue.getPoolProvider().getPool();
            pool.recycle(stackQueue);
        }
    }
}
