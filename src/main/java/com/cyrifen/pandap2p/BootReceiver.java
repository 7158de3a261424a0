/*
 * Opens the splash screen once the device finishes booting, but only when the "auto_start" flag in
 * the "pitv_settings" preferences is true. Any other broadcast, or a false or missing flag, ends
 * the call with no effect.
 */
package com.cyrifen.pandap2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.data.AppLog;

/**
 * Abre o app após o boot quando o auto-start está ativo.
 */
public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isBoot = Intent.ACTION_BOOT_COMPLETED.equals(action);
        // The receiver may get other actions, and only boot completion is handled.
        if (!isBoot) return;

        SharedPreferences prefs = context.getSharedPreferences("pitv_settings", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("auto_start", false)) return;

        AppLog.INSTANCE.info("Boot", "Auto-start após boot");
        Intent open = new Intent(context, SplashActivity.class);
        // A receiver's context is not an activity, so NEW_TASK is required to start one from here.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(open);
        } catch (Exception e) {
            AppLog.INSTANCE.warn("Boot", "Não foi possível abrir a Activity no boot: " + e.getMessage());
        }
    }
}
