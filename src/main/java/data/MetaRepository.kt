package data

import android.content.Context
import app.data.AppLog
import app.repo.VodRepository
import com.cyrifen.pandap2p.model.VodTitle
import com.nordadex.tv.model.EpisodeMeta
import com.nordadex.tv.model.VodMeta
import org.json.JSONException
import org.json.JSONObject
import result.Fail
import result.Ok
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/**
 * Title metadata (logo, info line, overview, cast) and the episodes of a season, from the VOD
 * service's own address, the login reply's `service.vod_url`. A title is asked for by its chid, name,
 * year and kind, a season by the metadata id and its number. Answers are kept in memory and in files
 * under cacheDir/meta: a title's by its chid, a season's by metadata id and number.
 */
class MetaRepository private constructor(context: Context) {
    private val vod = VodRepository.get(context)
    private val dir = File(context.applicationContext.cacheDir, "meta").apply { mkdirs() }
    private val metas = ConcurrentHashMap<Int, VodMeta>()
    private val seasons = ConcurrentHashMap<String, List<EpisodeMeta>>()

    /** The metadata of [chid] in memory; null while none has been loaded. */
    fun get(chid: Int): VodMeta? = metas[chid]

    /** The metadata of [chid] from memory, else from its file; null when neither has it. */
    fun getCachedMeta(chid: Int): VodMeta? = metas[chid]
        ?: file("title_$chid").takeIf { it.exists() }?.let { parse { VodMeta.fromJson(JSONObject(it.readText())) } }
            ?.also { metas[chid] = it }

    /** Asks the service for [title]'s metadata and keeps it; null when it has none or cannot be reached. */
    suspend fun fetch(title: VodTitle): VodMeta? {
        val kind = if (title.isSeries) "series" else "movie"
        val text = query("chid=${title.chid}&name=${enc(title.name)}&year=${enc(title.year)}&kind=$kind") ?: return null
        val meta = parse { VodMeta.fromJson(JSONObject(text)) } ?: return null
        file("title_${title.chid}").writeText(text)
        metas[title.chid] = meta
        return meta
    }

    /** Loads the metadata of each title that has none kept yet, so that [get] finds it. */
    suspend fun enrichInPlace(titles: List<VodTitle>) {
        for (t in titles) if (getCachedMeta(t.chid) == null) fetch(t)
    }

    /** The episodes of season [season] of the series with metadata id [id]; empty when there are none. */
    suspend fun seasonEpisodes(id: Int, season: Int): List<EpisodeMeta> {
        val key = "season_${id}_$season"
        seasons[key]?.let { return it }
        val cache = file(key)
        val text = (if (cache.exists()) cache.readText() else query("id=$id&season=$season")) ?: return emptyList()
        val episodes = parse { EpisodeMeta.listFromJson(JSONObject(text).optJSONArray("episodes")) } ?: return emptyList()
        cache.writeText(text)
        seasons[key] = episodes
        return episodes
    }

    /** GET of the metadata address with [params]; the body, or null on a failure ("not found" included). */
    private suspend fun query(params: String): String? {
        val url = vod.getServiceInfo()?.vodUrl?.takeIf { it.isNotBlank() } ?: return null
        return when (val r = vod.api.fetch(if (url.contains("?")) "$url&$params" else "$url?$params")) {
            is Ok -> r.value as String
            is Fail -> { AppLog.warn("MetaRepository", "metadados: " + r.message); null }
            else -> null
        }
    }

    private fun <T> parse(block: () -> T): T? = try {
        block()
    } catch (e: JSONException) {
        AppLog.warn("MetaRepository", "metadados inválidos: " + e.message)
        null
    }

    private fun file(key: String) = File(dir, "$key.json")

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    companion object {
        @JvmField
        @Volatile
        var instance: MetaRepository? = null

        fun getInstance(context: Context): MetaRepository =
            instance ?: synchronized(this) { instance ?: MetaRepository(context.applicationContext).also { instance = it } }
    }
}
