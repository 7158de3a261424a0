/*
 * Checks whether a published release is newer than the installed build, shows an update dialog,
 * downloads the APK into cache/updates with progress and an optional MD5 check, and hands it to
 * the system installer through a FileProvider content URI. promptUpdate leads to startDownload,
 * which shows a non-cancelable progress dialog and launches the background work on the activity's
 * lifecycle scope. downloadApk and installApk are the blocking download step and the installer
 * step. On Android 8+ without the install permission, installApk stores the file in the shared
 * pendingInstallFile and sends the user to settings. resumePendingInstall picks that file up once
 * permission is granted, and cleanupDownloads leaves it in place.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import okhttp3.Request;
import okhttp3.ResponseBody;

import app.actions.AsyncActionJob;
import app.home.DialogHelper;
import app.ui.ProgressViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Response;

/**
 * Autoatualização: baixa o APK novo para o cache e abre o instalador do sistema
 * (o usuário confirma). A instalação é feita por cima da versão instalada.
 */
public final class AppUpdater {
    public static volatile String apiServer = "";
    /**
     * The host of this URL is the only one whose requests SigningInterceptor signs and
     * HttpClientFactory pins; a blank or unparsable value turns both off.
     */
    public static volatile String mdmServer = "";
    public static volatile int minVersionCode = 1;
    public static volatile String bootstrapMessage = "";

    public static volatile Release latestRelease;
    public static volatile boolean updateChecked;
    public static volatile long bootstrapLoadedAt;
    /**
     * Invoked at the start of startDownload, before the progress dialog appears; an exception is
     * only logged and the download still starts.
     */
    public static volatile Function0 beforeDownloadCallback;

    // APK já baixado esperando o usuário liberar a instalação de fontes desconhecidas
    public static volatile File pendingInstallFile;

    public static boolean isNewerVersion(Context context, Release release) {
        // Stays 1 when the package lookup fails. With an installed code of 11, a release with code
        // 12 counts as newer and one with code 11 does not.
        int current = 1;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {}
        return release.versionCode > current;
    }

    public static void promptUpdate(final Activity activity, final Release release) {
        String message = buildUpdateMessage(activity, release);
        // A forced release gets a single-button dialog with no way to postpone; otherwise a
        // confirm dialog also offers "Depois".
        if (release.force) {
            DialogHelper.showMessageDialog(activity, "Atualização obrigatória", message,
                    "Atualizar agora", new ActivityAction(activity, release, 0));
        } else {
            DialogHelper.showConfirmDialog(activity, "Nova versão do NORDADEX", message,
                    "Atualizar agora", "Depois",
                    new ActivityAction(activity, release, 1));
        }
    }

    /** Monta o texto do diálogo de atualização. */
    public static String buildUpdateMessage(Context ctx, Release release) {
        String changelog = release.changelog;
        // Defaults used when the package lookup fails or versionName is null.
        String installedName = "1.0";
        try {
            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            if (versionName != null) {
                installedName = versionName;
            }
        } catch (Exception ignored) {}
        int installedCode = 1;
        try {
            installedCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {}
        StringBuilder m = new StringBuilder();
        m.append("Versão ").append(release.versionName)
                .append(" (").append(release.versionCode).append(") disponível.")
                .append(" Instalada: ").append(installedName)
                .append(" (").append(installedCode).append(").");
        if (!kotlin.text.StringsKt.isBlank(changelog)) {
            m.append("\n\n").append(kotlin.text.StringsKt.trim((CharSequence) changelog).toString());
        }
        if (release.size > 0) {
            // Converts bytes to mebibytes with one decimal in the default locale, e.g. 5,242,880
            // bytes gives "5.0 MB", or "5,0" where a comma is the decimal separator.
            m.append(String.format("\n\nTamanho: %.1f MB", release.size / (1024d * 1024d)));
        }
        m.append("\n\nA instalação é feita por cima, sem perder o login.");
        return m.toString();
    }

    /** Mostra o diálogo de progresso e dispara o download em background. */
    public static void startDownload(final Activity activity, final Release release) {
        // lifecycleScope needs an AppCompatActivity as LifecycleOwner; any other activity returns
        // without a dialog or a download.
        AppCompatActivity compatActivity = activity instanceof AppCompatActivity ? (AppCompatActivity) activity : null;
        if (compatActivity == null) {
            return;
        }
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(compatActivity);
        if (beforeDownloadCallback != null) {
            try { beforeDownloadCallback.invoke(); } catch (Exception e) {
                AppLog.INSTANCE.warn("AppUpdater", "beforeDownload: " + e.getMessage());
            }
        }

        String title = "Baixando versão " + release.versionName;
        final kotlin.Pair dialogWithContent = DialogHelper.createDialogShell(activity, title, 220f);
        final Dialog dialog = (Dialog) dialogWithContent.getFirst();
        final LinearLayout content = (LinearLayout) dialogWithContent.getSecond();
        // Not cancelable, so the user can't dismiss the progress dialog while the download runs.
        dialog.setCancelable(false);

        final ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // Stays indeterminate until a percentage is known; the max of 100 matches the percent
        // values that downloadApk reports.
        bar.setIndeterminate(true);
        bar.setProgressTintList(ColorStateList.valueOf(0xFFE50914));
        content.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DialogHelper.dpToPx(activity, 3f)));

        final TextView status = new TextView(activity);
        status.setText("Iniciando...");
        status.setTextSize(4.5f);
        status.setTextColor(0xb3ffffff);
        status.setPadding(0, DialogHelper.dpToPx(activity, 3f), 0, 0);
        content.addView(status);

        dialog.show();

        final ProgressViews views = new ProgressViews(dialog, bar, status);
        // The job runs in the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed; it receives the dialog, bar and status text bundled in ProgressViews.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, cont) -> new AsyncActionJob(1, views, activity, release).invoke((kotlin.coroutines.Continuation) cont));
    }

    public static File downloadApk(Context ctx, Release release, DownloadProgressListener onProgress)
            throws IOException, NoSuchAlgorithmException {
        File dir = new File(ctx.getCacheDir(), "updates");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        // Every earlier file in updates is deleted first, including a pending install, so only the
        // new APK remains.
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) //noinspection ResultOfMethodCallIgnored
            f.delete();
        File target = new File(dir, "nordadex-" + release.versionCode + ".apk");

        // o APK vai com o UA do app, pelo cliente sem assinatura nem pinagem
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(release.url);
        requestBuilder.header("User-Agent", DeviceInfo.userAgent(ctx));
        requestBuilder.get();
        Request req = requestBuilder.build();

        try (Response res = HttpClientFactory.createPlainClient(15, 60).newCall(req).execute()) {
            // A non-2xx status such as 404 becomes IOException "HTTP 404"; the try-with-resources
            // closes the response either way.
            if (!res.isSuccessful()) throw new IOException("HTTP " + res.code());
            ResponseBody body = res.body();
            if (body == null) throw new IOException("sem corpo");

            long total = body.contentLength();
            // contentLength is -1 when the server sends no length, so the release's declared size
            // is used instead; if both are unknown, total stays at or below zero.
            if (total <= 0) total = release.size;
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            try (InputStream in = body.byteStream();
                 FileOutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[64 * 1024];
                int read;
                long soFar = 0;
                // -2 is a value percent never takes, so the first chunk always reports, even when
                // percent is -1 for an unknown total.
                int lastPercent = -2;
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    md5.update(buf, 0, read);
                    soFar += read;
                    // Example: a total of 10,000,000 and soFar of 5,000,000 give 50. The listener
                    // fires only when this integer changes, about once per percent rather than
                    // once per 64 KiB chunk.
                    int percent = total > 0 ? (int) (soFar * 100 / total) : -1;
                    if (percent != lastPercent) {
                        onProgress.onProgress(percent, soFar);
                        lastPercent = percent;
                    }
                }
            }

            // confere o MD5 do arquivo baixado, quando o release informa um
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, which gives 32 characters for MD5.
            for (byte b : md5.digest()) hex.append(String.format("%02x", b));
            String localMd5 = hex.toString();
            // The check is skipped when the release has no MD5, and the comparison ignores case. A
            // mismatch deletes the file before throwing, so no mismatched APK stays in cache.
            if (release.md5 != null && !kotlin.text.StringsKt.isBlank(release.md5)
                    && !release.md5.equalsIgnoreCase(localMd5)) {
                //noinspection ResultOfMethodCallIgnored
                target.delete();
                throw new IOException("MD5 não confere (" + localMd5 + ")");
            }
            AppLog.INSTANCE.info("AppUpdater", "APK baixado: " + target.length() + " bytes md5=" + localMd5);
            return target;
        }
    }

    /**
     * Abre o instalador do sistema. Em Android 8+ instalar por intent exige a permissão
     * "instalar apps desconhecidos" para este app: sem ela, guarda o APK e pede a
     * permissão com um diálogo explicando.
     */
    public static void installApk(final Activity activity, File file) {
        // From Android 8 (API 26), launching the installer needs the install-unknown-apps
        // permission; without it, the file is kept in pendingInstallFile for resumePendingInstall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !activity.getPackageManager().canRequestPackageInstalls()) {
            pendingInstallFile = file;
            DialogHelper.showConfirmDialog(activity,
                    "Permissão necessária",
                    "Para instalar a atualização, o Android pede que você permita que o NORDADEX instale apps. Ative a opção na tela seguinte e volte ao app.",
                    "Permitir", "Depois",
                    () -> {
                        // Opens the settings screen for this package; returning Unit satisfies the
                        // Kotlin function type that the dialog expects.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + activity.getPackageName())));
                        return Unit.INSTANCE;
                    });
            return;
        }
        // Clearing it here means a later resumePendingInstall won't launch the installer a second
        // time.
        pendingInstallFile = null;
        try {
            // The authority packageName + ".provider" must match a FileProvider declared for the
            // app; otherwise getUriForFile throws and the error dialog is shown.
            Uri uri = FileProvider.getUriForFile(
                    activity, activity.getPackageName() + ".provider", file);
            Intent i = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(i);
        } catch (Exception e) {
            AppLog.INSTANCE.error("AppUpdater", "instalador: " + e.getMessage(), null);
            DialogHelper.showMessageDialog(activity, "Instalação",
                    "Não foi possível abrir o instalador: " + e.getMessage(), "OK", null);
        }
    }

    /** Busca o release mais novo publicado (update_url da sessão); null se não houver. */
    public static Release fetchLatest(Context ctx) {
        return new LaunchTask(ctx, null, 0).run();
    }

    /** Apaga os APKs baixados, menos o que espera a permissão de instalar. */
    public static void cleanupDownloads(Context ctx) {
        File[] files = new File(ctx.getCacheDir(), "updates").listFiles();
        if (files == null) return;
        for (File f : files) {
            //noinspection ResultOfMethodCallIgnored
            if (!f.equals(pendingInstallFile)) f.delete();
        }
    }

    /** Retoma a instalação pendente se o usuário acabou de liberar a permissão. */
    public static void resumePendingInstall(AppCompatActivity ctx) {
        File file = pendingInstallFile;
        if (file == null) return;
        // A file that no longer exists clears the pending state, so later calls return at once.
        if (!file.exists()) { pendingInstallFile = null; return; }
        // If permission is still missing, nothing happens and the file stays pending for the next
        // call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx.getPackageManager().canRequestPackageInstalls()) {
            installApk(ctx, file);
        }
    }
}
