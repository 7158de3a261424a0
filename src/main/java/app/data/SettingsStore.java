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
        // Mode 0 opens a private preferences file. All settings in this class share the file
        // "pitv_settings".
        SharedPreferences sharedPrefs = context.getSharedPreferences("pitv_settings", 0);
        Intrinsics.checkNotNullExpressionValue(sharedPrefs, "getSharedPreferences(...)");
        this.prefs = sharedPrefs;
    }

    /**
     * A key is applied only when its value has the expected type: Number, Boolean or String.
     * Missing or mistyped keys are skipped silently. The result lists the applied keys in this
     * fixed order, and is empty if none matched.
     */
    public final ArrayList applyRemoteSettings(Map map) {
        Intrinsics.checkNotNullParameter(map, "map");
        ArrayList changed = new ArrayList<>();
        Object num = map.get("heartbeat_sec");
        // Numbers are truncated with intValue, so 2.9 is stored as 2.
        Number number_ivalue = (Number) (num instanceof Number ? num : null);
        if (number_ivalue != null) {
            setHeartbeatSec(number_ivalue.intValue());
            changed.add("heartbeat_sec");
        }
        Function1 setTimeout = new IndexedFunction(3, this);
        Object num2 = map.get("p2p_timeout_sec");
        Number number2_ivalue = (Number) (num2 instanceof Number ? num2 : null);
        if (number2_ivalue != null) {
            setTimeout.invoke(number2_ivalue.intValue());
            changed.add("p2p_timeout_sec");
        }
        Object num3 = map.get("player_buffer_sec");
        Number number3_ivalue = (Number) (num3 instanceof Number ? num3 : null);
        if (number3_ivalue != null) {
            // Each key is written by its own edit and apply, so the writes are asynchronous and
            // separate rather than one atomic batch.
            this.prefs.edit().putInt("player_buffer_sec", RangesKt.coerceIn(number3_ivalue.intValue(), 3, 60)).apply();
            changed.add("player_buffer_sec");
        }
        Object num4 = map.get("osd_timeout_sec");
        Number number4_ivalue = (Number) (num4 instanceof Number ? num4 : null);
        if (number4_ivalue != null) {
            this.prefs.edit().putInt("osd_timeout_sec", RangesKt.coerceIn(number4_ivalue.intValue(), 2, 30)).apply();
            changed.add("osd_timeout_sec");
        }
        Object num5 = map.get("aspect_mode");
        Number number5_ivalue = (Number) (num5 instanceof Number ? num5 : null);
        if (number5_ivalue != null) {
            // Stored as given, with no range applied, unlike the numeric keys around it.
            this.prefs.edit().putInt("aspect_mode", number5_ivalue.intValue()).apply();
            changed.add("aspect_mode");
        }
        Object num6 = map.get("channels_refresh_min");
        Number number6_ivalue = (Number) (num6 instanceof Number ? num6 : null);
        if (number6_ivalue != null) {
            this.prefs.edit().putInt("channels_refresh_min", RangesKt.coerceIn(number6_ivalue.intValue(), 5, 1440)).apply();
            changed.add("channels_refresh_min");
        }
        Object show_stats = map.get("show_stats");
        Boolean bool_bvalue = (Boolean) (show_stats instanceof Boolean ? show_stats : null);
        if (bool_bvalue != null) {
            this.prefs.edit().putBoolean("show_stats", bool_bvalue.booleanValue()).apply();
            changed.add("show_stats");
        }
        Object auto_start = map.get("auto_start");
        Boolean bool_bvalue2 = (Boolean) (auto_start instanceof Boolean ? auto_start : null);
        if (bool_bvalue2 != null) {
            this.prefs.edit().putBoolean("auto_start", bool_bvalue2.booleanValue()).apply();
            changed.add("auto_start");
        }
        Object resume_last = map.get("resume_last");
        Boolean bool_bvalue3 = (Boolean) (resume_last instanceof Boolean ? resume_last : null);
        if (bool_bvalue3 != null) {
            this.prefs.edit().putBoolean("resume_last", bool_bvalue3.booleanValue()).apply();
            changed.add("resume_last");
        }
        Object notify_updates = map.get("notify_updates");
        Boolean bool_bvalue4 = (Boolean) (notify_updates instanceof Boolean ? notify_updates : null);
        if (bool_bvalue4 != null) {
            this.prefs.edit().putBoolean("notify_updates", bool_bvalue4.booleanValue()).apply();
            changed.add("notify_updates");
        }
        Object obj_s = map.get("announcement");
        String str_svalue = (String) (obj_s instanceof String ? obj_s : null);
        if (str_svalue != null) {
            // An empty string is still a String and is stored, and reported as changed.
            this.prefs.edit().putString("announcement", str_svalue).apply();
            changed.add("announcement");
        }
        Object obj_s2 = map.get("device_name");
        String str_svalue2 = (String) (obj_s2 instanceof String ? obj_s2 : null);
        if (str_svalue2 != null) {
            this.prefs.edit().putString("device_name", str_svalue2).apply();
            changed.add("device_name");
        }
        return changed;
    }

    /**
     * Never returns null; a missing key yields "".
     */
    public final String getDeviceToken() {
        String str = this.prefs.getString("device_token", "");
        return str == null ? "" : str;
    }

    /**
     * In SharedPreferences, a null reason removes the key rather than storing null.
     */
    public final void setBlockedReason(String reason) {
        this.prefs.edit().putString("blocked_reason", reason).apply();
    }

    public final void setDeviceToken(String token) {
        SharedPreferences.Editor editorEdit = this.prefs.edit();
        String value = token;
        editorEdit.putString("device_token", value).apply();
    }

    public final void setHeartbeatSec(int seconds) {
        this.prefs.edit().putInt("heartbeat_sec", RangesKt.coerceIn(seconds, 0, 3600)).apply();
    }
}
