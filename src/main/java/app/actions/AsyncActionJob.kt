package app.actions

import android.app.Activity
import app.data.AppLog
import app.data.ActivityAction
import app.data.AppUpdater
import app.data.Release
import app.home.DialogHelper
import app.repo.VodRepository
import kotlinx.coroutines.CoroutineScope
import result.ApiCallCoroutine
import app.ui.ProgressViews
import com.cyrifen.pandap2p.MainActivity
import com.cyrifen.pandap2p.model.VodTag
import com.cyrifen.pandap2p.model.VodTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.Fail
import result.Ok
import java.io.File

/**
 * Corrotina que agrupa quatro ações, escolhidas por [kind]: login, download e
 * instalação da atualização, verificação de atualização e carga de uma lista VOD.
 */
internal class AsyncActionJob(
    private val kind: Int,
    private val target: Any?,
    private val sub: Any?,
    private val extra: Any?,
) {
    /**
     * kind picks the action. 0 is login, 1 is download, 2 is update check, and any other value loads
     * the VOD list. target, sub and extra are cast to that action's types, so a mismatch throws
     * ClassCastException. Only the VOD branch returns a value; the others yield Unit.
     */
    suspend operator fun invoke(): Any? {
        return when (kind) {
            0 -> login(target as LoginScreen, sub as String, extra as String)
            1 -> downloadAndInstall(target as ProgressViews, sub as Activity, extra as Release)
            2 -> checkUpdate(target as MainActivity, sub as String?, extra as String?)
            else -> loadVodList(sub as VodRepository, extra as VodTag)
        }
    }

    private suspend fun login(a: LoginScreen, u: String, p: String) {
        val s = a.session
        when (val r = a.api.login(s.getServer(), s.clientId(), u, p)) {
            is Ok -> { s.prefs.edit().putString("username", u.trim()).apply(); s.prefs.edit().putString("password", p).apply(); s.markChanged("password"); s.saveAuth(r.value); a.goToMain() }
            is Fail -> { a.setBusy(false, null); a.showStatus(r.message, true) }
        }
    }

    private suspend fun downloadAndInstall(p: ProgressViews, a: Activity, r: Release) {
        // baixa fora do Main thread
        val file = withContext(Dispatchers.IO, ApiCallCoroutine(a, r, p, null, 1) as suspend CoroutineScope.() -> File?)
        // The progress dialog is closed whether or not the download succeeded. Any exception from
        // dismiss is ignored.
        try { p.dialog.dismiss() } catch (_: Exception) {}
        if (file == null) {
            DialogHelper.showMessageDialog(a, "Falha no download", "Não foi possível baixar a atualização. Verifique a conexão e tente de novo em Configurações › Atualizações.", "OK", null)
        } else AppUpdater.installApk(a, file)
    }

    /** Busca a versão mais recente no servidor fora do main thread. */
    private suspend fun awaitLatest(a: MainActivity): Release? =
        withContext(Dispatchers.IO) { AppUpdater.fetchLatest(a) }
    private suspend fun checkUpdate(a: MainActivity, url: String?, notes: String?) {
        // se já veio uma url específica e ainda bate com a em cache,
        // reusa sem repetir o fetch; senão consulta o servidor primeiro.
        val rel: Release? = when {
            url == null || url.isBlank() -> awaitLatest(a)
            else -> {
                val cached = AppUpdater.latestRelease
                // A cached release is reused only if its url equals the requested one. A fetched
                // release with a different url is treated as none.
                if (cached != null && cached.url == url) cached
                else awaitLatest(a)?.takeIf { it.url == url }
            }
        }
        if (rel == null) { DialogHelper.showMessageDialog(a, "Atualização", "Nenhuma versão publicada no servidor.", "OK", null); return }
        // Null or blank notes fall back to the generated message.
        val msg = if (notes != null && !notes.isBlank()) notes else AppUpdater.buildUpdateMessage(a, rel)
        DialogHelper.showConfirmDialog(a, "Atualização disponível", msg, "Baixar e instalar", "Depois", ActivityAction(a, rel, 1))
    }

    /**
     * The lookup order is the memory cache, then a local file under two hours old, then the
     * network, then the local file at any age. It returns null when every source fails or fails to
     * parse.
     */
    private suspend fun loadVodList(repo: VodRepository, tag: VodTag): List<VodTitle>? {
        (repo.cache[tag.id] as List<VodTitle>?)?.let { return it }
        // The age limit is 7_200_000 ms, which is 2 h × 3,600,000 ms.
        val f = File(repo.vodDir, "tag_${tag.id}.json")
        // json bruto local fresco (<2h) → serve sem rede.
        if (f.exists() && System.currentTimeMillis() - f.lastModified() < 7_200_000L) {
            VodRepository.parseTitles(repo, f.readText())?.let { repo.cache.put(tag.id, it); return it }
        }
        when (val r = repo.api.fetch(tag.url)) {
            is Ok -> {
                val list = VodRepository.parseTitles(repo, r.value)
                if (list != null) {
                    // The raw text is written only after it parses, so an unparsable response
                    // never overwrites the local file.
                    f.writeText(r.value); repo.cache.put(tag.id, list)
                    AppLog.debug(TAG, "VOD lista '${tag.name}': ${list.size} títulos")
                    return list
                }
            }
            is Fail -> AppLog.warn(TAG, "VOD lista '${tag.name}': ${r.message}")
        }
        // API falhou: cai pro json local, se houver
        if (f.exists()) {
            VodRepository.parseTitles(repo, f.readText())?.let { repo.cache.put(tag.id, it); return it }
        }
        return null
    }

    private companion object { const val TAG = "VodRepository" }
}
