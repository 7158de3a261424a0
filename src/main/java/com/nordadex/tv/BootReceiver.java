/*
 * Reopens the app's splash screen after the device finishes booting, but only when the auto_start
 * flag in the pitv_settings preferences is true. ProvisioningActivity can set that flag, and it
 * defaults to false, so a device that never stored it stays closed after boot. Broadcasts with any
 * other action are ignored.
 */
package com.nordadex.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import app.data.AppLog;

import com.cyrifen.pandap2p.SplashActivity;

public final class BootReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            SharedPreferences prefs = context.getSharedPreferences("pitv_settings", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
            if (prefs.getBoolean("auto_start", false)) {
                AppLog.INSTANCE.info("Boot", "Auto-start após boot");
                Intent launch = new Intent(context, SplashActivity.class);
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Any exception from startActivity is caught and only logged, so a refused launch
                // never escapes onReceive.
                try {
                    context.startActivity(launch);
                } catch (Exception e) {
                    AppLog.INSTANCE.error("Boot", Intrinsics.stringPlus("Não foi possível abrir a Activity no boot: ", e.getMessage()), null);
                }
            }
        }
    }
}
