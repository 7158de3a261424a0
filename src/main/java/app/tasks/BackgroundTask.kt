/*
 * Runs one of ten suspend routines chosen by idx: emitting to a flow collector, refreshing the EPG
 * for MainActivity, announcing support replies, running a VOD search and showing the results,
 * checking for app updates, posting device logs, syncing channels, fetching the EPG, loading VOD
 * tags, or querying VOD search. Some branches build another BackgroundTask and run it with
 * withContext(Dispatchers.IO), so network and file work leaves the caller's dispatcher and the UI
 * follow-up resumes where the caller was. Because captured and slot are untyped and cast per
 * branch, the constructor arguments must match what the chosen idx reads, or a ClassCastException
 * is thrown.
 */
package app.tasks

import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.cyrifen.pandap2p.MainActivity
import com.cyrifen.pandap2p.VodGridActivity
import com.cyrifen.pandap2p.api.model.AuthInfo
import com.cyrifen.pandap2p.model.VodTitle
import app.data.AppLog
import app.data.AppUpdater
import app.data.LaunchTask
import app.data.Release
import app.data.SettingsStore
import app.repo.ChannelRepository
import app.repo.EpgRepository
import app.repo.VodRepository
import java.io.File
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.mdm.MdmClient
import result.Fail
import result.Ok

/** Tarefa de fundo; o trecho executado é escolhido por [idx]. */
class BackgroundTask private constructor(
    private val idx: Int,
    private val captured: Any?,
    private val slot: Any?,
) : suspend (Any?) -> Any? {
    /**
     * Leaves slot null, so this form only suits branches that read captured alone, such as 0 and
     * 8.
     */
    constructor(captured: Any?, idx: Int) : this(idx, captured, null)

    /**
     * The argument order differs from the primary constructor: BackgroundTask(url, activity.epg,
     * 7) puts the URL in slot and the repository in captured.
     */
    constructor(slot: Any?, captured: Any?, idx: Int) : this(idx, captured, slot)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(arg: Any?): Any? {
        // Any idx outside 0 to 8 falls into the else branch, the VOD search, and not only 9.
        when (idx) {
            0 -> {
                (captured as kotlinx.coroutines.flow.FlowCollector<Any?>).emit(arg)
                return Unit
            }
            1 -> { val activity = slot as MainActivity
                // The refetch is skipped when programs are loaded and the last fetch is at most 6
                // hours old (21,600,000 ms); for example, a fetch 5 hours ago returns at once with
                // no network call.
                if (activity.epg.programsByChannel.isNotEmpty()
                    && (System.currentTimeMillis() - activity.epg.lastFetchTime) <= 6 * 3600000L
                ) return Unit
                val url = (captured as AuthInfo).service?.epgUrl
                // Branch 7 returns true only after a successful parse, so the OSD is redrawn only
                // for new data; a null service gives a null URL, and branch 7 then returns false.
                if (withContext(Dispatchers.IO, BackgroundTask(url, activity.epg, 7)) as Boolean) { val ch = activity.activeChannel; if (ch != null) activity.updateEpgOsd(ch) }
                return Unit
            }
            2 -> { val lastCount = slot as Ref.IntRef
                val cnt = (arg as Number).toInt()
                // Avisa apenas quando o número de respostas do suporte muda
                if (cnt > 0 && cnt != lastCount.element) { lastCount.element = cnt
                    Toast.makeText(captured as MainActivity, "\uD83D\uDCAC O suporte respondeu (" + cnt + "). Veja em Configurações › Suporte", Toast.LENGTH_LONG).show()
                } else if (cnt == 0) lastCount.element = 0
                return Unit
            }
            3 -> { val q = captured as String
                val activity = slot as VodGridActivity
                val titles = withContext(Dispatchers.IO, BackgroundTask(activity.repo, q, 9)) as List<VodTitle>?
                activity.showLoading(false)
                activity.show(titles ?: emptyList(), if (titles == null) "Busca indisponível no momento" else "Nada encontrado para \"" + q + "\"")
                return Unit
            }
            4 -> { val activity = slot as AppCompatActivity
                val update = withContext(Dispatchers.IO, LaunchTask(activity, null, 0)) as Release?
                if (update != null && AppUpdater.isNewerVersion(activity, update)) {
                    // A forced update ignores the notify_updates preference, which counts as true
                    // when unset.
                    if (update.force || (captured as SettingsStore).prefs.getBoolean("notify_updates", true)) {
                        // The IO call may outlast the activity, so no prompt is shown once it is
                        // finishing or destroyed.
                        if (!activity.isFinishing && !activity.isDestroyed) AppUpdater.promptUpdate(activity, update)
                    } else AppLog.debug("AppUpdater", "nova versão " + update.versionName + " (aviso desligado)")
                }
                return Unit
            }
            5 -> { val payloadLines = captured as List<String>; val client = slot as MdmClient
                val payload = JsonObject()
                // A failed lookup or a null or blank android_id is sent as "N/A".
                payload.addProperty("device_id", try { Settings.Secure.getString(client.context.contentResolver, "android_id") } catch (e: Exception) { null }.let { if (it == null || it.isBlank()) "N/A" else it })
                payload.addProperty("log", payloadLines.joinToString("\n"))
                client.postJson("/api/v1/device/logs", payload)
                return Unit
            }
            6 -> { val repo = captured as ChannelRepository; val chUrl = slot as String?
                if (chUrl == null || chUrl.isBlank()) {
                    repo.state = "Servidor não informou a URL de canais (ch_url)"
                    AppLog.warn("Channels", repo.state!!)
                    return repo.state
                }
                // The body is parsed before it is cached; zero channels sets an error and leaves
                // cacheFile unchanged, while a nonzero count writes the raw body and clears state.
                return when (val r = repo.api.fetch(chUrl)) {
                    is Ok -> try { val n = repo.loadFromCache(r.value)
                        if (n == 0) { repo.state = "Lista de canais vazia"; repo.state }
                        else { repo.cacheFile.writeText(r.value); repo.state = null
                            AppLog.debug("Channels", "Canais sincronizados: " + n + " (" + repo.categoriesState.value.size + " categorias)"); null }
                    } catch (e: Exception) { repo.state = "Formato de canais não reconhecido: " + e.message; AppLog.error("Channels", repo.state!!, e); repo.state }
                    is Fail -> { repo.state = "Falha ao baixar canais: " + r.message; repo.state }
                }
            }
            // Returns false for a missing URL, a download failure or a parse exception, and true
            // only after the cache and timestamp are updated.
            7 -> { val repo = captured as EpgRepository; val epgUrl = slot as String?
                if (epgUrl == null || epgUrl.isBlank()) return false
                return when (val r = repo.api.fetch(epgUrl)) {
                    is Ok -> try { repo.parseEpgJson(r.value)
                        // Cache and lastFetchTime change only after parse succeeds, so bad data never
                        // replaces the cache.
                        repo.cacheFile.writeText(r.value); repo.lastFetchTime = System.currentTimeMillis()
                        AppLog.debug("EPG", "EPG carregado: " + repo.programsByChannel.size + " canais com programação") ; true
                    } catch (e: Exception) { AppLog.error("EPG", "EPG inválido", e); false }
                    is Fail -> { AppLog.warn("EPG", "Falha ao baixar EPG: " + r.message); false }
                }
            }
            8 -> { val repo = captured as VodRepository
                // With no service info or tag URL, null is returned before the cache is touched.
                val vodTagUrl = repo.getServiceInfo()?.vodTagUrl ?: return null
                val cache = File(repo.vodDir, "tags.json")
                // A cache younger than 6 hours plus titles already in memory returns those titles
                // without reading the file.
                if (cache.exists() && System.currentTimeMillis() - cache.lastModified() < 21600000L && repo.titles.isNotEmpty()) return repo.titles
                if (cache.exists() && System.currentTimeMillis() - cache.lastModified() < 21600000L) {
                    // If the fresh cache parses to null, control falls through to the network.
                    val cached = VodRepository.parseTags(repo, cache.readText())
                    if (cached != null) { repo.titles = cached; return cached }
                }
                when (val r = repo.api.fetch(vodTagUrl)) {
                    is Ok -> { val parsed = VodRepository.parseTags(repo, r.value)
                        // Only a non-empty parse replaces the cache; an empty or null result falls
                        // back to the cache below.
                        if (parsed != null && parsed.isNotEmpty()) { cache.writeText(r.value); repo.titles = parsed
                            AppLog.debug("VodRepository", "VOD: " + parsed.size + " grupos, " + parsed.sumOf { it.tags.size } + " listas") ; return parsed }
                    }
                    is Fail -> { AppLog.warn("VodRepository", "VOD tags: " + r.message) }
                }
                // Sem resposta válida da rede: usa o cache mesmo vencido
                if (cache.exists()) { val fromCache = VodRepository.parseTags(repo, cache.readText())
                    if (fromCache != null) { repo.titles = fromCache; return fromCache } }
                // Null here means neither the network nor any cache gave usable tags.
                return null
            }
            else -> {
                val repo = slot as VodRepository
                val q = captured as String
                val vodSearchUrl = repo.getServiceInfo()?.vodSearchUrl ?: return null
                // The query is trimmed and then URL-encoded, so " a b " becomes "a+b".
                val enc = URLEncoder.encode(q.trim(), "UTF-8")
                // An existing query string is extended with &, so "…/search?lang=pt" becomes
                // "…/search?lang=pt&q=a+b"; otherwise "?q=" is appended.
                return when (val r = repo.api.fetch(if (vodSearchUrl.contains("?")) vodSearchUrl + "&q=" + enc else vodSearchUrl + "?q=" + enc)) {
                    is Ok -> VodRepository.parseTitles(repo, r.value)
                    is Fail -> { AppLog.warn("VodRepository", "VOD busca: " + r.message); null }
                }
            }
        }
    }
}
