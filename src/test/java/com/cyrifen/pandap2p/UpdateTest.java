/*
 * Drives the app's self-update flow end to end through the shared tv harness and the fake release
 * API. Each test sets the release that the API reports, signs in, and then checks the resulting
 * dialog, toast, cached APK file or system intent. The servers behind Tv.servers() are static and
 * shared between tests, so the @After method puts the release back after each one. Installation is
 * observed by scanning the intents the app sent to the system; nothing is actually installed.
 */
package com.cyrifen.pandap2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class UpdateTest extends AppTest {
    /**
     * Runs after each test and restores version code 1 with force off and md5 "auto", so a forced
     * or newer release set by one test does not leak into the next.
     */
    @After
    public void publishedReleaseBack() {
        Tv.servers().api.setRelease(Map.of("versionCode", 1, "versionName", "1.0.0-standin", "force", false, "md5", "auto"));
    }

    /**
     * Publishes release code 2 and sets whether the package manager lets the app request package
     * installs. This happens before sign-in, so the flag is already in place when the new-version
     * dialog appears.
     */
    private void newRelease(boolean installPermission) {
        Tv.servers().api.setRelease(Map.of("versionCode", 2, "versionName", "2.0"));
        shadowOf(tv.context.getPackageManager()).setCanRequestPackageInstalls(installPermission);
        tv.signedIn("demo", "demo123");
        tv.waitForText("Nova versão do NORDADEX");
    }

    /**
     * Returns the first intent the app sent to the system with the given action, or null if none
     * was sent; tests compare it with null to assert that an intent did or did not fire.
     */
    private Intent systemIntent(String action) {
        for (Intent i : tv.systemIntents) if (action.equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void newerReleaseIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        newRelease(true);
        tv.clickText("Atualizar agora");
        assertTrue(tv.toasts().contains("Reprodução pausada para baixar a atualização"));
        tv.waitFor("installer", () -> systemIntent(Intent.ACTION_VIEW) != null, 15_000);
        Intent install = systemIntent(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.cyrifen.pandap2p.provider", install.getData().getAuthority());
        File apk = new File(tv.context.getCacheDir(), "updates/nordadex-2.apk");
        assertArrayEquals(Files.readAllBytes(new File(stubs.StandIns.defaultDataDir(), "api/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void md5MismatchFailsTheDownload() {
        Tv.servers().api.setRelease(Map.of("md5", "wrong"));
        newRelease(true);
        tv.clickText("Atualizar agora");
        tv.waitForText("Falha no download");
        assertFalse(new File(tv.context.getCacheDir(), "updates/nordadex-2.apk").exists());
        assertEquals(null, systemIntent(Intent.ACTION_VIEW));
    }

    @Test
    public void withoutInstallPermissionItAsksAndResumesOnReturn() {
        newRelease(false);
        tv.clickText("Atualizar agora");
        tv.waitForText("Permissão necessária");
        tv.clickText("Permitir");
        Intent settings = systemIntent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals("package:com.cyrifen.pandap2p", settings.getDataString());
        shadowOf(tv.context.getPackageManager()).setCanRequestPackageInstalls(true);
        tv.stack.get(0).pause().resume();
        tv.follow();
        assertTrue(systemIntent(Intent.ACTION_VIEW) != null);
    }

    @Test
    public void forcedReleaseIsOfferedEvenWithNoticesOff() {
        Tv.servers().api.setRelease(Map.of("versionCode", 3, "versionName", "3.0", "force", true));
        tv.context.getSharedPreferences("pitv_settings", 0).edit().putBoolean("notify_updates", false).apply();
        tv.signedIn("demo", "demo123");
        tv.waitForText("Atualização obrigatória");
        assertFalse(tv.screen().contains("Depois"));
    }

    @Test
    public void sameVersionOffersNothingAndSettingsSaysItIsCurrent() {
        tv.signedIn("demo", "demo123").waitFor("release check",
                () -> app.data.AppLog.getEntries().toString().contains("/api/v1/release ->"), 10_000).waitMs(300);
        assertTrue(tv.dialog() == null);
        tv.key("MENU").waitForActivity(SettingsActivity.class);
        tv.clickText("Verificar atualizações agora");
        tv.waitForText("Você já está na versão mais recente (1.0).");
    }

    @Test
    public void minimumVersionFromTheBootstrapForcesTheUpdate() {
        tv.context.getSharedPreferences("pitv_bootstrap", 0).edit().putInt("min_version_code", 5).apply();
        tv.context.onCreate();
        tv.signedIn("demo", "demo123");
        tv.waitForText("Esta versão do LUMIVIEW não é mais suportada");
        tv.powerOff();
        Tv.servers().api.setRelease(Map.of("versionCode", 2, "versionName", "2.0"));
        tv.launch().key("DPAD_CENTER").waitForActivity(MainActivity.class);
        tv.waitForText("Atualização obrigatória");
        assertTrue(tv.screen().contains("Versão 2.0 (2) disponível"));
        tv.powerOff();
        // a supported version only shows the bootstrap's notice
        tv.context.getSharedPreferences("pitv_bootstrap", 0).edit().putInt("min_version_code", 1).putString("message", "Nova grade").apply();
        tv.context.onCreate();
        tv.launch().key("DPAD_CENTER").waitForActivity(MainActivity.class);
        assertTrue(tv.toasts().contains("Nova grade"));
    }

    @Test
    public void settingsCheckAndTheUpdateCommandOfferTheNewerRelease() {
        Tv.servers().api.setRelease(Map.of("versionCode", 2, "versionName", "2.0"));
        tv.context.getSharedPreferences("pitv_settings", 0).edit().putBoolean("notify_updates", false).putInt("heartbeat_sec", 1).apply();
        tv.signedIn("demo", "demo123");
        tv.key("MENU").waitForActivity(SettingsActivity.class);
        tv.clickText("Verificar atualizações agora");
        tv.waitForText("Nova versão 2.0");
        assertTrue(tv.screen().contains("Baixar e instalar"));
        tv.key("BACK").key("BACK").waitForActivity(MainActivity.class);
        Tv.servers().mdm.queueCommand(tv.androidId, "UPDATE_APK", Map.of("url", Tv.servers().api.baseUrl() + "/api/v1/release/app.apk", "text", "Correções"));
        tv.waitForText("Atualização disponível");
        assertTrue(tv.screen().contains("Correções"));
    }
}
