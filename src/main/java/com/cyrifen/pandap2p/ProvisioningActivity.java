/*
 * Applies settings carried in the launching intent's extras to the Session and to "pitv_settings",
 * then may open the app, and finishes in every case. Authorization comes first: extras must exist,
 * and either the app is debuggable or the "token" extra equals a non-blank saved
 * "provisioning_key". Each recognised key is applied only when present, and string keys only when
 * not blank. Each applied key's name goes into a list that is logged and shown in a toast.
 */
package com.cyrifen.pandap2p;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Toast;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;

import app.data.AppLog;

import session.Session;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/**
 * Intent de provisionamento: configura o app pelos extras do intent.
 *
 * Só aplica se o extra "token" coincidir com o "provisioning_key" salvo
 * anteriormente, EXCETO em build debug.
 */
public final class ProvisioningActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("pitv_settings", MODE_PRIVATE);

        Session s = Session.Companion.get(this);
        SharedPreferences authPrefs = s.prefs;

        Intent intent = getIntent();
        Bundle e = intent != null ? intent.getExtras() : null;

        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        String savedKey = prefs.getString("provisioning_key", "");
        // Turns null into empty so the isBlank check below cannot fail.
        if (savedKey == null) savedKey = "";

        // With no saved key on a non-debug build, savedKey is "", so every intent is refused
        // whatever token it carries.
        boolean authorized = e != null && (
            debuggable ||
            (!StringsKt.isBlank(savedKey) && Intrinsics.areEqual(e.getString("token"), savedKey))
        );
        if (!authorized) {
            AppLog.INSTANCE.warn("Provision", "Intent de provisionamento recusado (não autorizado)");
            finish();
            return;
        }

        List<String> applied = new ArrayList<>();

        String server = e.getString("server");
        if (server != null) {
            // A blank server counts as absent and keeps the current one.
            if (StringsKt.isBlank(server)) server = null;
            if (server != null) { s.setServer(server); applied.add("server"); }
        }
        // Checked with containsKey, so a null or blank value is still applied: null is stored as
        // "", which clears the MDM server.
        if (e.containsKey("mdm_server")) {
            String v = e.getString("mdm_server");
            s.setMdmServer(v != null ? v : "");
            applied.add("mdm_server");
        }
        String cid = e.getString("client_id");
        if (cid != null) {
            if (StringsKt.isBlank(cid)) cid = null;
            if (cid != null) { s.setClientId(cid); applied.add("client_id"); }
        }
        String user = e.getString("username");
        if (user != null) {
            if (StringsKt.isBlank(user)) user = null;
            if (user != null) {
                // The username is stored trimmed. The password below is stored exactly as given.
                authPrefs.edit().putString("username", StringsKt.trim((CharSequence) user).toString()).apply();
                applied.add("username");
            }
        }
        String pass = e.getString("password");
        if (pass != null) {
            if (StringsKt.isBlank(pass)) pass = null;
            if (pass != null) {
                authPrefs.edit().putString("password", pass).apply();
                s.markChanged("password");
                applied.add("password");
            }
        }
        if (e.containsKey("heartbeat_sec")) {
            // The current setting is the fallback, which getInt returns if the value has another
            // type. Clamped to 0..3600, so 5000 becomes 3600.
            int v = e.getInt("heartbeat_sec", prefs.getInt("heartbeat_sec", 60));
            prefs.edit().putInt("heartbeat_sec", RangesKt.coerceIn(v, 0, 3600)).apply();
            applied.add("heartbeat_sec");
        }
        if (e.containsKey("auto_start")) {
            boolean v = e.getBoolean("auto_start", prefs.getBoolean("auto_start", false));
            prefs.edit().putBoolean("auto_start", v).apply();
            applied.add("auto_start");
        }
        if (e.containsKey("p2p_timeout_sec")) {
            int v = e.getInt("p2p_timeout_sec", prefs.getInt("p2p_timeout_sec", 20));
            // Clamped to 3..120, so 1 becomes 3 and 500 becomes 120.
            prefs.edit().putInt("p2p_timeout_sec", RangesKt.coerceIn(v, 3, 120)).apply();
            applied.add("p2p_timeout_sec");
        }
        String newKey = e.getString("provisioning_key");
        if (newKey != null) {
            // Replaces the key, so later intents must carry this value as "token". An empty value
            // stored here makes non-debug builds refuse every later intent.
            prefs.edit().putString("provisioning_key", newKey).apply();
            applied.add("provisioning_key");
        }

        AppLog.INSTANCE.info("Provision", "Provisionamento aplicado: " + applied);
        // A limit of -1 lists every applied key with no truncation.
        Toast.makeText(this, "Provisionamento aplicado: " + CollectionsKt.joinToString(applied, ", ", "", "", -1, "...", null), Toast.LENGTH_SHORT).show();

        // Abre o app e fecha.
        if (e.getBoolean("launch", true)) {
            // "launch" defaults to true. The launch intent is null when the package has no
            // launcher entry, so nothing opens then.
            Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // NEW_TASK with CLEAR_TASK starts the app in a fresh task and removes any screens
            // already open.
            if (open != null) open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (open != null) startActivity(open);
        }
        finish();
    }
}
