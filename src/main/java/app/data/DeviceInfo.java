/*
 * Static helpers that read device and app details from the system settings, the package manager
 * and Build. activationCode hashes the Android id, or the per-install UUID when that id is empty,
 * and formattedActivationCode splits the result for display. installId keeps its UUID in the
 * pitv_device preferences, so later calls and restarts get the same value. userAgent is built from
 * versionName, and both version lookups return fixed defaults when the package info can't be read.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/** Device and app details: activation code, ids, version, ABI, TV check and User-Agent. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** Activation code of this device: 8 hex digits from its Android id (or install id). */
    public static String activationCode(Context ctx) {
        String source = androidId(ctx);
        // An empty Android id falls back to the install id, so the code is still stable for this
        // installation.
        if (source.isEmpty()) source = installId(ctx);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Only the first 4 of the 32 hash bytes are used, each as two uppercase hex digits;
            // bytes 1A 2B 3C 4D give "1A2B3C4D".
            for (int i = 0; i < 4; i++) hex.append(String.format("%02X", hash[i]));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** The activation code as shown to the user, e.g. "1A2B-3C4D". */
    public static String formattedActivationCode(Context ctx) {
        String code = activationCode(ctx);
        // Relies on activationCode always returning 8 characters: "1A2B3C4D" becomes "1A2B" + "-"
        // + "3C4D".
        return code.substring(0, 4) + "-" + code.substring(4);
    }

    /** Android id, "" when the system has none. */
    public static String androidId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int versionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            return 1;
        }
    }

    public static String versionName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "1.0" : name;
        } catch (Exception ex) {
            return "1.0";
        }
    }

    /** Random id made once per installation. */
    public static synchronized String installId(Context ctx) {
        // The method is synchronized, so two first calls in this process can't each create and
        // store a different UUID.
        SharedPreferences prefs = ctx.getSharedPreferences("pitv_device", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public static boolean isTv(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    public static String primaryAbi() {
        // The first entry is the device's preferred ABI; an empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String userAgent(Context ctx) {
        return "PiTV/" + versionName(ctx) + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
