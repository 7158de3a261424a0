/*
 * Start-up network fetches that share one helper, get, which blocks on ApiClient.fetch and keeps
 * the body only when it parses as a JSON object. The Application constructor loads the bootstrap
 * document at once, on the calling thread. run, reached through invoke, parses the release
 * document and stores the result in AppUpdater.latestRelease for other readers.
 */
package app.data

import android.content.Context
import com.cyrifen.pandap2p.PiTvApplication
import com.cyrifen.pandap2p.api.model.ReleaseInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import result.ApiClient
import result.Ok
import session.Session

/**
 * Start-up fetches. Built with the Application, it loads the bootstrap document into
 * "pitv_bootstrap" (read by PiTvApplication on the next start); kind 0 fetches the latest release
 * from the session's update_url.
 */
class LaunchTask(private val context: Context, slot: Any?, private val kind: Int) : suspend (Any?) -> Release? {

    /**
     * Kind 1 makes run return null, so a task built this way only loads the bootstrap.
     */
    constructor(application: PiTvApplication) : this(application, null, 1) {
        loadBootstrap()
    }

    override suspend fun invoke(scope: Any?): Release? = run()

    /** The latest published release, or null when there is none or the server can't be reached. */
    fun run(): Release? {
        if (kind != 0) return null
        val url = Session.get(context).auth.value?.service?.updateUrl
        if (url.isNullOrBlank()) return null
        // A failed fetch, a non-string body or invalid or non-object JSON all end here with null.
        val json = get(url) ?: return null
        val info = Gson().fromJson(json, ReleaseInfo::class.java)
        val apk = info.url
        if (apk.isNullOrBlank()) return null
        // force is read from the raw JSON; missing or non-primitive gives false.
        val force = json.get("force")?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        val release = Release(info.versionName, apk, info.md5, info.changeLog, force, info.versionCode, info.size.toLong())
        AppUpdater.latestRelease = release
        return release
    }

    private fun loadBootstrap() {
        val path = SecretStore.INSTANCE.secret("BOOTSTRAP_PATH")
        val server = AppUpdater.apiServer
        if (path.isBlank() || server.isBlank()) return
        val json = get(server.trimEnd('/') + path) ?: return
        val edit = context.getSharedPreferences("pitv_bootstrap", Context.MODE_PRIVATE).edit()
        for (key in listOf("api_server", "mdm_server", "pins", "message")) {
            // Keys missing from the response keep whatever value the preferences already held.
            json.get(key)?.takeIf { it.isJsonPrimitive }?.let { edit.putString(key, it.asString) }
        }
        json.get("pins_enabled")?.takeIf { it.isJsonPrimitive }?.let { edit.putBoolean("pins_enabled", it.asBoolean) }
        json.get("min_version_code")?.takeIf { it.isJsonPrimitive }?.let { edit.putInt("min_version_code", it.asInt) }
        // All keys and the load time are written in one apply.
        edit.putLong("loaded_at", System.currentTimeMillis()).apply()
        AppLog.info("Bootstrap", "bootstrap carregado de $server")
    }

    /**
     * runBlocking holds the calling thread until the fetch finishes.
     */
    private fun get(url: String): JsonObject? =
        ((runBlocking { ApiClient(context).fetch(url) } as? Ok)?.value as String?)
            ?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }?.takeIf { it.isJsonObject }?.asJsonObject
}
