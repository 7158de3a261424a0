/*
 * Writes settings carried by an intent into two stores: device options go to the pitv_settings
 * preferences, and server, client and credential values go through the Session singleton
 * and its prefs. The steps run in a fixed order: authorise, apply each key that is present, report
 * the list of applied keys in the log and a toast, optionally start the launcher activity, and
 * always finish. A rejected intent changes nothing, because the gate runs before any write.
 */
package com.nordadex.tv;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import session.Session;

import app.data.AppLog;

/**
 * Aplica provisionamento recebido nos extras do intent.
 *
 * Chaves aceitas: server, mdm_server, client_id, username, password,
 * heartbeat_sec, auto_start, p2p_timeout_sec, provisioning_key, launch.
 *
 * Só aceita o intent se:
 *   - houver um provisioning_key já gravado e o intent trouxer o mesmo
 *     valor em "token", OU
 *   - o app estiver debuggable (build de desenvolvimento).
 * Um provisioning_key gravado vazio ou em branco NÃO autoriza nada.
 */
public final class ProvisioningActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        SharedPreferences prefs = getSharedPreferences("pitv_settings", Context.MODE_PRIVATE);
        Session session = Session.Companion.get(this);
        SharedPreferences sessionPrefs = session.prefs;
        Intent intent = getIntent();
        Bundle extras = intent != null ? intent.getExtras() : null;

        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The default is "", and a blank value falls into the rejecting branch below, so a device
        // without a stored key accepts intents only in a debuggable build.
        String storedKey = prefs.getString("provisioning_key", "");

        boolean authorized;
        // Missing extras reject the intent even in a debuggable build, since there is nothing to
        // apply.
        if (extras == null) {
            authorized = false;
        } else if (isDebug) {
            authorized = true;
        } else if (storedKey == null || StringsKt.isBlank(storedKey)) {
            authorized = false;
        } else {
            // The comparison is exact and case-sensitive. A token of "abc" does not match a stored
            // "ABC".
            Object intentToken = extras.getString("token");
            authorized = intentToken != null && intentToken.equals(storedKey);
        }

        if (!authorized) {
            AppLog.INSTANCE.error("Provision",
                "Intent de provisionamento recusado (não autorizado)", null);
            finish();
            return;
        }

        List applied = new ArrayList();

        String intentServer = extras.getString("server");
        if (intentServer != null) {
            // A blank server is ignored. A non-blank one is stored exactly as sent, without
            // trimming, unlike username.
            String trimmed = StringsKt.isBlank(intentServer) ? null : intentServer;
            if (trimmed != null) {
                session.setServer(trimmed);
                applied.add("server");
            }
        }
        // The key's presence alone is enough here. A null value is stored as "", so an intent can
        // clear mdm_server, which the server key cannot do.
        if (extras.containsKey("mdm_server")) {
            String mdmValue = extras.getString("mdm_server");
            session.setMdmServer(mdmValue != null ? mdmValue : "");
            applied.add("mdm_server");
        }
        String clientIdValue = extras.getString("client_id");
        if (clientIdValue != null && StringsKt.isBlank(clientIdValue))
            clientIdValue = null;
        if (clientIdValue != null) {
            session.setClientId(clientIdValue);
            applied.add("client_id");
        }

        String userValue = extras.getString("username");
        if (userValue != null && StringsKt.isBlank(userValue))
            userValue = null;
        if (userValue != null) {
            // The username is written straight into the session's prefs, trimmed, instead of
            // through a setter. The password below is stored untrimmed and then passed to
            // markChanged.
            sessionPrefs.edit().putString("username",
                StringsKt.trim(userValue).toString()).apply();
            applied.add("username");
        }

        String passValue = extras.getString("password");
        if (passValue != null && StringsKt.isBlank(passValue))
            passValue = null;
        if (passValue != null) {
            sessionPrefs.edit().putString("password", passValue).apply();
            session.markChanged("password");
            applied.add("password");
        }

        if (extras.containsKey("heartbeat_sec")) {
            // If the extra is not an int, the stored value is used instead, or 60 when nothing is
            // stored. Either value is clamped to 0..3600, so a value of 5000 is saved as 3600.
            int hb = extras.getInt("heartbeat_sec",
                prefs.getInt("heartbeat_sec", 60));
            hb = RangesKt.coerceIn(hb, 0, 3600);
            prefs.edit().putInt("heartbeat_sec", hb).apply();
            applied.add("heartbeat_sec");
        }
        if (extras.containsKey("auto_start")) {
            boolean auto = extras.getBoolean("auto_start",
                prefs.getBoolean("auto_start", false));
            prefs.edit().putBoolean("auto_start", auto).apply();
            applied.add("auto_start");
        }
        if (extras.containsKey("p2p_timeout_sec")) {
            int p2p = extras.getInt("p2p_timeout_sec",
                prefs.getInt("p2p_timeout_sec", 20));
            // Clamped to 3..120, so a value of 1 is saved as 3, and 500 as 120.
            p2p = RangesKt.coerceIn(p2p, 3, 120);
            prefs.edit().putInt("p2p_timeout_sec", p2p).apply();
            applied.add("p2p_timeout_sec");
        }
        String newProvisionKey = extras.getString("provisioning_key");
        // The new key takes effect for later intents, which must then carry it as token. Storing a
        // blank key makes later intents pass only in a debuggable build.
        if (newProvisionKey != null) {
            prefs.edit().putString("provisioning_key", newProvisionKey).apply();
            applied.add("provisioning_key");
        }

        AppLog.INSTANCE.info("Provision", "Provisionamento aplicado: " + applied);
        Toast.makeText(this,
            "Provisionamento aplicado: " + CollectionsKt.joinToString(applied, ", ", "", "", -1, "...", null), Toast.LENGTH_SHORT).show();

        // Unless the intent passes launch=false, the app's launcher activity is started in a
        // cleared task.
        boolean launchFlag = extras.getBoolean("launch", true);
        if (launchFlag) {
            Intent launchIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
            // A package with no launcher activity starts nothing.
            if (launchIntent != null) startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

        finish();
    }
}
