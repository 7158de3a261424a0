package com.cyrifen.pandap2p;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.actions.BackgroundTasks;

import app.data.AppUpdater;
import app.data.HttpClientFactory;
import app.data.SecretStore;

import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.WeakHashMap;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

public final class PiTvApplication extends Application {
    private static PiTvApplication instance;

    public static final PiTvApplication instance() {
        return instance;
    }

    /**
     * Text scale of each interface size in Settings (ui_scale): 0 "Automático" picks 1-3 by the
     * screen, then "Pequeno (celular)", "Médio (tablet)", "Grande (TV)", "Muito grande". The code
     * sizes its text for "Grande (TV)": 1 sp is 10/3 dp there, so 4.5 sp reads as 15 dp.
     */
    private static final float[] SCALES = {0f, 2.4f, 2.9f, 10f / 3, 4f};
    private static final String[] AUTO_LABELS = {"", "celular", "tablet", "TV"};
    /** The scale each living screen was made at. */
    private final WeakHashMap<Activity, Float> scales = new WeakHashMap<>();

    /** The size that "Automático" chooses: TV on a television, tablet from 600 dp, else phone. */
    private int autoScale() {
        Configuration c = getResources().getConfiguration();
        if ((c.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) return 3;
        return c.smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    public String autoScaleLabel() {
        return AUTO_LABELS[autoScale()];
    }

    /** Applies the chosen interface size to the app's text, here and in each activity created next. */
    public void configureAutoSize() {
        applyScale(getResources());
    }

    private float scale() {
        int choice = getSharedPreferences("pitv_settings", MODE_PRIVATE).getInt("ui_scale", 0);
        return SCALES[choice >= 1 && choice < SCALES.length ? choice : autoScale()];
    }

    private float applyScale(Resources resources) {
        float scale = scale();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.scaledDensity = metrics.density * resources.getConfiguration().fontScale * scale;
        return scale;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static accessor returns this instance to code that runs during
        // startup.
        instance = this;
        configureAutoSize();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { scales.put(activity, applyScale(activity.getResources())); }
            // a screen made at another size (one under Settings) is made again at the chosen one
            @Override public void onActivityStarted(Activity activity) {
                Float made = scales.get(activity);
                if (made != null && made != scale()) activity.recreate();
            }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });

        // aplica o bootstrap salvo localmente
        SharedPreferences b = getSharedPreferences("pitv_bootstrap", MODE_PRIVATE);
        // A saved value wins. A missing or blank value falls back to the stored secret, for both
        // the API and MDM servers.
        String s1 = b.getString("api_server", "");
        AppUpdater.apiServer = s1 = s1 == null ? "" : s1;
        String s2 = b.getString("mdm_server", "");
        s2 = (s2 != null && !StringsKt.isBlank(s2)) ? s2 : SecretStore.INSTANCE.secret("MDM_SERVER");
        AppUpdater.mdmServer = s2;
        if (StringsKt.isBlank(AppUpdater.apiServer)) {
            AppUpdater.apiServer = SecretStore.INSTANCE.secret("API_SERVER");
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
        AppUpdater.minVersionCode = b.getInt("min_version_code", 1);
        String message = b.getString("message", "");
        AppUpdater.bootstrapMessage = message = message != null ? message : "";
        AppUpdater.bootstrapLoadedAt = b.getLong("loaded_at", 0L);

        // tarefa em segundo plano, não bloqueia o início
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> BackgroundTasks.INSTANCE.launch(this, cont));
    }
}
