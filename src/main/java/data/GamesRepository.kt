/*
 * The week of football fixtures for the Games screen: fetched from the login reply's
 * service.football_url, parsed by GamesWeek.fromJson and kept in memory and in
 * cacheDir/games.json, so the screen can draw the last week at once and then refresh it.
 */
package data

import android.content.Context
import app.data.AppLog
import com.nordadex.tv.model.GamesWeek
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.ApiClient
import result.Fail
import result.Ok
import session.Session
import java.io.File

class GamesRepository private constructor(private val context: Context) {
    private val api = ApiClient(context)
    private val file = File(context.cacheDir, "games.json")

    @Volatile
    private var week: GamesWeek? = null

    /** The week in memory, else the one in the file cache; null when there is none. */
    fun get(): GamesWeek? =
        week ?: file.takeIf { it.exists() }?.let { GamesWeek.fromJson(it.readText()) }?.also { week = it }

    /**
     * The week from the server, or the cached one while the file is under [FRESH_MS] old and
     * [force] is false. Null when the account has no football_url, or the fetch fails or its reply
     * does not parse (the file then keeps the last good week).
     */
    suspend fun load(force: Boolean): GamesWeek? {
        val url = Session.get(context).auth.value?.service?.footballUrl
        if (url.isNullOrBlank()) return null
        if (!force && file.exists() && System.currentTimeMillis() - file.lastModified() < FRESH_MS) {
            get()?.let { return it }
        }
        return when (val r = api.fetch(url)) {
            is Ok -> GamesWeek.fromJson(r.value)?.also {
                withContext(Dispatchers.IO) { file.writeText(r.value) }
                week = it
            }
            is Fail -> {
                AppLog.warn("Games", "agenda: ${r.message}")
                null
            }
        }
    }

    companion object {
        /** Scores change during a match, so a cached week is fresh for five minutes. */
        private const val FRESH_MS = 5 * 60_000L

        @JvmField
        @Volatile
        var instance: GamesRepository? = null

        @JvmStatic
        fun get(context: Context): GamesRepository =
            instance ?: synchronized(this) {
                instance ?: GamesRepository(context.applicationContext).also { instance = it }
            }
    }
}
