/*
 * Probes a local URL about once a second for up to 25 seconds. It returns true on the first 2xx
 * reply and false on timeout or when the resolver's generation changes.
 */
package app.hybrid

import app.data.AppLog
import kotlinx.coroutines.delay
import okhttp3.Request

class LocalUrlPoller(
    private val generation: Int,
    private val session: HybridResolver,
    private val url: String
) {

    suspend fun poll(): Boolean {
        val deadline = System.currentTimeMillis() + 25_000
        var attempt = 0
        while (System.currentTimeMillis() < deadline) {
            // A newer generation means this probe is stale, so it stops without reporting the URL
            // as ready.
            if (generation != session.generation) return false
            attempt++
            try {
                // The Range header asks for only the first two bytes, which keeps each probe
                // small.
                val req = Request.Builder()
                    .url(url)
                    .addHeader("Range", "bytes=0-1")
                    .get()
                    .build()
                session.httpClient.newCall(req).execute().use { resp ->
                    if (resp.code in 200..299) {
                        AppLog.info("HybridResolver", "URL local pronta após $attempt sondagem(ns): $url (HTTP ${resp.code})")
                        return true
                    }
                    AppLog.debug("HybridResolver", "Sondagem $attempt: HTTP ${resp.code} em $url")
                }
            } catch (e: Exception) {
                // Connection errors are logged and the probe is retried after the usual one-second
                // pause.
                AppLog.debug("HybridResolver", "Sondagem $attempt falhou: ${e.message}")
            }
            delay(1000)
        }
        return false
    }
}
