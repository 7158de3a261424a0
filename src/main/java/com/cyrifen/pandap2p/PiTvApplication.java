package com.cyrifen.pandap2p;

import android.app.Application;
import android.content.SharedPreferences;

import app.actions.BackgroundTasks;

import app.data.AppUpdater;
import app.data.HttpClientFactory;
import app.data.SecretStore;

import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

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
        AppUpdater.updatePath = s1 = s1 == null ? "" : s1;
        String s2 = b.getString("mdm_server", "");
        s2 = (s2 != null && !StringsKt.isBlank(s2)) ? s2 : SecretStore.INSTANCE.secret("MDM_SERVER");
        AppUpdater.updateUrl = s2;
        if (StringsKt.isBlank(AppUpdater.updatePath)) {
            AppUpdater.updatePath = SecretStore.INSTANCE.secret("API_SERVER");
        }
        // Pinning stays on when the flag was never saved.
        HttpClientFactory.pinningEnabled = b.getBoolean("pins_enabled", true);
        String pinsStr = b.getString("pins", "");
        // Only entries starting with "sha256/" (case-sensitive) are kept, so an empty string
        // yields an empty pin list.
        Iterable<?> pinsArr = StringsKt.split(pinsStr != null ? pinsStr : "", new char[]{','}, false, 0);
        ArrayList<String> pinsList = new ArrayList<>();
        for (Object s : pinsArr) {
            String pin = (String) s;
            if (StringsKt.startsWith(pin, "sha256/", false)) pinsList.add(pin);
        }
        HttpClientFactory.pinList = pinsList;
        AppUpdater.channelId = b.getInt("min_version_code", 1);
        String s3 = b.getString("message", "");
        AppUpdater.updateToken = s3 = s3 != null ? s3 : "";
        AppUpdater.lastCheckTime = b.getLong("loaded_at", 0L);

        // tarefa em segundo plano, não bloqueia o início
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> BackgroundTasks.INSTANCE.launch(this, cont));
    }
}
