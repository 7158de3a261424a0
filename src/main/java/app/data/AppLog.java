/*
 * Mirrors each debug, info, warn and error call to Android's Log and keeps a timestamped copy in a
 * bounded in-memory queue, which getEntries returns as a list snapshot. append and getEntries
 * share the class lock, so the queue and the shared date formatter are used only while it is held.
 */
package app.data;

import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class AppLog {
    public static final AppLog INSTANCE = new AppLog();
    public static final ArrayDeque entries = new ArrayDeque<>(600);
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    // Keeps at most the last 600 entries.
    public static synchronized void append(String lvl, String tag, String msg) {
        ArrayDeque arrayDeque = entries;
        // Removing the oldest entry before adding holds the size at 600: the 601st call drops
        // entry one first.
        if (arrayDeque.size() >= 600) {
            arrayDeque.removeFirst();
        }
        arrayDeque.addLast(TIME_FORMAT.format(new Date()) + " " + lvl + "/" + tag + ": " + msg);
    }

    public static void debug(String tag, String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Log.d(tag, msg);
        append("D", tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Log.e(tag, msg, t);
        String text = msg;
        if (t != null) {
            // The exception's class and message are folded into the stored text, for example "load
            // failed (IOException: timeout)", because the queue keeps only strings, not
            // throwables.
            text = text + " (" + t.getClass().getSimpleName() + ": " + t.getMessage() + ")";
        }
        append("E", tag, text);
    }

    public static void info(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Log.i(tag, msg);
        append("I", tag, msg);
    }

    public static synchronized List getEntries() {
        return CollectionsKt.toList(entries);
    }

    public static void warn(String tag, String msg) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Log.w(tag, msg);
        append("W", tag, msg);
    }
}
