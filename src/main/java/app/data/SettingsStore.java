/*
 * Wraps the private "pitv_settings" shared preferences and applies settings pushed as a key-value
 * map, writing only keys whose value has the expected type. applyRemoteSettings checks each known
 * key in a fixed order, clamps most numbers into a range, commits each write with its own
 * asynchronous apply, and returns the names it wrote. The device token, blocked reason and
 * heartbeat can also be set directly through the setters.
 */
package app.data;

import android.content.SharedPreferences;

import android.content.Context;

import app.collections.IndexedFunction;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Map;

public final class SettingsStore {
    public final SharedPreferences prefs;

    public SettingsStore(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("pitv_settings", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPrefs, "getSharedPreferences(...)");
        this.prefs = sharedPrefs;
    }

    /**
     * Returns the keys written, in check order; a key is listed even when its value was clamped or
     * matched what was already stored. An empty map, or one holding only unknown or mistyped
     * values, gives an empty list and no writes.
     */
    public final ArrayList applyRemoteSettings(Map map) {
        Intrinsics.checkNotNullParameter(map, "map");
        ArrayList changed = new ArrayList<>();
        Object heartbeatValue = map.get("heartbeat_sec");
        // An absent key, or a value of another type such as the string "30", gives null here and
        // is skipped without error.
        Number heartbeatSec = (Number) (heartbeatValue instanceof Number ? heartbeatValue : null);
        if (heartbeatSec != null) {
            // intValue truncates fractions, so 29.9 reaches the setter as 29 before its 0..3600
            // clamp.
            setHeartbeatSec(heartbeatSec.intValue());
            changed.add("heartbeat_sec");
        }
        // The timeout is passed to this function object as an int instead of being written to
        // prefs directly like the keys below.
        Function1 setTimeout = new IndexedFunction(3, this);
        Object timeoutValue = map.get("p2p_timeout_sec");
        Number timeoutSec = (Number) (timeoutValue instanceof Number ? timeoutValue : null);
        if (timeoutSec != null) {
            setTimeout.invoke(timeoutSec.intValue());
            changed.add("p2p_timeout_sec");
        }
        Object bufferValue = map.get("player_buffer_sec");
        Number bufferSec = (Number) (bufferValue instanceof Number ? bufferValue : null);
        if (bufferSec != null) {
            // Clamped to 3..60, so a pushed 100 is stored as 60 and 1 as 3.
            this.prefs.edit().putInt("player_buffer_sec", RangesKt.coerceIn(bufferSec.intValue(), 3, 60)).apply();
            changed.add("player_buffer_sec");
        }
        Object osdValue = map.get("osd_timeout_sec");
        Number osdTimeoutSec = (Number) (osdValue instanceof Number ? osdValue : null);
        if (osdTimeoutSec != null) {
            this.prefs.edit().putInt("osd_timeout_sec", RangesKt.coerceIn(osdTimeoutSec.intValue(), 2, 30)).apply();
            changed.add("osd_timeout_sec");
        }
        Object aspectValue = map.get("aspect_mode");
        Number aspectMode = (Number) (aspectValue instanceof Number ? aspectValue : null);
        if (aspectMode != null) {
            // Unlike the other numbers, aspect_mode is stored without clamping, so any int passes
            // through.
            this.prefs.edit().putInt("aspect_mode", aspectMode.intValue()).apply();
            changed.add("aspect_mode");
        }
        Object refreshValue = map.get("channels_refresh_min");
        Number refreshMin = (Number) (refreshValue instanceof Number ? refreshValue : null);
        if (refreshMin != null) {
            // Range is 5..1440 minutes, so 0 becomes 5 and 2000 becomes 1440.
            this.prefs.edit().putInt("channels_refresh_min", RangesKt.coerceIn(refreshMin.intValue(), 5, 1440)).apply();
            changed.add("channels_refresh_min");
        }
        Object show_stats = map.get("show_stats");
        // Flags must arrive as real Booleans; the number 1 or the string "true" is ignored.
        Boolean showStats = (Boolean) (show_stats instanceof Boolean ? show_stats : null);
        if (showStats != null) {
            this.prefs.edit().putBoolean("show_stats", showStats.booleanValue()).apply();
            changed.add("show_stats");
        }
        Object auto_start = map.get("auto_start");
        Boolean autoStart = (Boolean) (auto_start instanceof Boolean ? auto_start : null);
        if (autoStart != null) {
            this.prefs.edit().putBoolean("auto_start", autoStart.booleanValue()).apply();
            changed.add("auto_start");
        }
        Object resume_last = map.get("resume_last");
        Boolean resumeLast = (Boolean) (resume_last instanceof Boolean ? resume_last : null);
        if (resumeLast != null) {
            this.prefs.edit().putBoolean("resume_last", resumeLast.booleanValue()).apply();
            changed.add("resume_last");
        }
        Object notify_updates = map.get("notify_updates");
        Boolean notifyUpdates = (Boolean) (notify_updates instanceof Boolean ? notify_updates : null);
        if (notifyUpdates != null) {
            this.prefs.edit().putBoolean("notify_updates", notifyUpdates.booleanValue()).apply();
            changed.add("notify_updates");
        }
        Object announcementValue = map.get("announcement");
        String announcement = (String) (announcementValue instanceof String ? announcementValue : null);
        if (announcement != null) {
            // Any string value is stored as given, with no length or content check.
            this.prefs.edit().putString("announcement", announcement).apply();
            changed.add("announcement");
        }
        Object deviceNameValue = map.get("device_name");
        String deviceName = (String) (deviceNameValue instanceof String ? deviceNameValue : null);
        if (deviceName != null) {
            this.prefs.edit().putString("device_name", deviceName).apply();
            changed.add("device_name");
        }
        return changed;
    }

    public final String getDeviceToken() {
        String str = this.prefs.getString("device_token", "");
        // Falls back to an empty string when no token is stored, and the null check keeps the
        // result non-null.
        return str == null ? "" : str;
    }

    public final void setBlockedReason(String reason) {
        this.prefs.edit().putString("blocked_reason", reason).apply();
    }

    public final void setDeviceToken(String token) {
        this.prefs.edit().putString("device_token", token).apply();
    }

    public final void setHeartbeatSec(int seconds) {
        // Clamps to 0..3600 seconds, so -5 is stored as 0 and 7200 as 3600; applyRemoteSettings
        // routes heartbeat_sec through here.
        this.prefs.edit().putInt("heartbeat_sec", RangesKt.coerceIn(seconds, 0, 3600)).apply();
    }
}
