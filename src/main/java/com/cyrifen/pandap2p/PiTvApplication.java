package com.cyrifen.pandap2p;

import android.app.Application;
import android.content.SharedPreferences;

import actions.AppCompanion;
import app.actions.BackgroundTasks;

import app.data.SecretStore;
import data.TransportSettings;
import data.UpdaterConfig;

import scheduling.BackgroundDispatcher;

import java.util.ArrayList;

import text.StringPredicates;
import text.StringUtils;

import coroutines.CoroutineLauncher;

public final class PiTvApplication extends Application {
    private static PiTvApplication instance;

    public static final PiTvApplication access$getInstance$cp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static accessor returns this instance to code that runs during
        // startup.
        instance = this;

        // aplica o bootstrap salvo localmente
        SharedPreferences b = getSharedPreferences("pitv_bootstrap", MODE_PRIVATE);
        // A saved value wins. A missing or blank value falls back to the stored secret, for both
        // the API and MDM servers.
        String s1 = b.getString("api_server", "");
        UpdaterConfig.updatePath = s1 = s1 == null ? "" : s1;
        String s2 = b.getString("mdm_server", "");
        s2 = (s2 != null && !StringUtils.isBlank(s2)) ? s2 : SecretStore.INSTANCE.getSecret("MDM_SERVER");
        UpdaterConfig.updateUrl = s2;
        if (StringUtils.isBlank(UpdaterConfig.updatePath)) {
            UpdaterConfig.updatePath = SecretStore.INSTANCE.getSecret("API_SERVER");
        }
        // Pinning stays on when the flag was never saved.
        TransportSettings.pinningEnabled = b.getBoolean("pins_enabled", true);
        String pinsStr = b.getString("pins", "");
        // Only entries starting with "sha256/" (case-sensitive) are kept, so an empty string
        // yields an empty pin list.
        Iterable<?> pinsArr = StringUtils.split(pinsStr != null ? pinsStr : "", new char[]{','});
        ArrayList<String> pinsList = new ArrayList<>();
        for (Object s : pinsArr) {
            String pin = (String) s;
            if (StringPredicates.startsWith(pin, "sha256/", false)) pinsList.add(pin);
        }
        TransportSettings.pinList = pinsList;
        UpdaterConfig.channelId = b.getInt("min_version_code", 1);
        String s3 = b.getString("message", "");
        UpdaterConfig.updateToken = s3 = s3 != null ? s3 : "";
        UpdaterConfig.lastCheckTime = b.getLong("loaded_at", 0L);

        // tarefa em segundo plano, não bloqueia o início
        CoroutineLauncher.launch(CoroutineLauncher.scopeFor(BackgroundDispatcher.IO), null, new BackgroundTasks(this, null, 1), 3);
    }

    public static final AppCompanion Companion = new AppCompanion();
}
