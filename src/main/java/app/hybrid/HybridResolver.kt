/*
 * Walks an ordered list of (url, name) sources for one playback, reporting progress as Connecting,
 * PlaybackReady, FallbackTriggered, ErrorState and Stopped events on a shared flow that replays
 * the latest event. tryNextSource moves to the next source: non-HTTP URLs start the P2P engine
 * under a timeout job, while HTTP(S) URLs are reported ready at once. A local URL is probed by
 * waitForLocalStream, and onPlayerFailed retries it up to four times before falling back to the
 * next source. Delayed coroutines capture generation and localUrl and return without acting if
 * either has changed, for example after stop.
 */
package app.hybrid

import app.data.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HybridResolver(var timeoutMillis: Long) {
    @JvmField var connectJob: Job? = null
    @JvmField var retryJob: Job? = null
    /**
     * Only stop increments this, so any pending probe or retry from before the stop sees a
     * mismatch and returns.
     */
    @JvmField var generation: Int = 0
    /**
     * Retries of the current localUrl; tryNextSource resets it to 0, and onPlayerFailed allows at
     * most 4.
     */
    @JvmField var retryCount: Int = 0
    @JvmField var localUrl: String? = null
    var lastError: String? = null
    /**
     * Launched jobs resume on the main thread, and the SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    @JvmField val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(2L, TimeUnit.SECONDS)
        .readTimeout(3L, TimeUnit.SECONDS)
        .build()
    /** Buffered, so a fallback is seen before the next source's events replace it. */
    val events = MutableSharedFlow<Any>(replay = 1, extraBufferCapacity = 64)
    val eventBus = events.asSharedFlow()
    // Each source is (url, name)
    @JvmField var sources: List<Pair<String, String>> = emptyList()
    /**
     * -1 means no active source, so the first tryNextSource selects index 0; sourceIndex + 1 is
     * the 1-based position used in events.
     */
    @JvmField var sourceIndex: Int = -1

    suspend fun waitForLocalStream(session: HybridResolver, url: String, gen: Int) {
        val name = session.currentSourceName() ?: "P2P"
        session.events.tryEmit(Connecting(name, "Preenchendo buffer P2P...", session.sourceIndex + 1, session.sources.size))
        // HLS playlists are probed at once; other streams get time to fill the buffer first
        if (!url.endsWith(".m3u8", ignoreCase = true)) {
            delay(2_500L)
            // Checked again after the delay, since stop or a source change during those 2.5 s
            // would otherwise probe an abandoned URL.
            if (gen != session.generation || url != session.localUrl) return
        }
        val reachable = withContext(Dispatchers.IO) { LocalUrlPoller(gen, session, url).poll() }
        if (gen != session.generation || url != session.localUrl) return
        if (reachable) {
            val readyName = session.currentSourceName() ?: "P2P"
            session.events.tryEmit(PlaybackReady(url, readyName, session.sourceIndex + 1))
        } else {
            AppLog.warn("HybridResolver", "URL local não respondeu em 25000ms: $url")
            // Clearing the URL makes onPlayerFailed skip its retry branch and fall back to the
            // next source.
            session.localUrl = null
            session.onPlayerFailed("stream P2P não ficou disponível")
        }
    }

    fun cancelJobs() { connectJob?.cancel(); retryJob?.cancel() }

    /**
     * Null before the first source, after stop, or once the index has run past the end of the
     * list.
     */
    fun currentSourceName(): String? { val source = sources.getOrNull(sourceIndex); return if (source != null) source.second else null }

    fun onPlayerFailed(reason: String) {
        // No source is active, so there is nothing to retry or fall back from.
        if (sourceIndex < 0) return
        val retryUrl = localUrl
        // With a local URL, failures 1 to 4 each schedule a retry; the fifth failure falls through
        // to the next source.
        if ((retryUrl != null) && (retryCount < 4)) {
            retryCount++
            val gen = generation
            AppLog.warn("HybridResolver", "Player falhou na URL local ($reason); nova tentativa $retryCount/4 em 2s")
            retryJob = scope.launch {
                delay(2_000L)
                // The retry is dropped if stop or a source change happened during the 2 s wait.
                if (gen == generation && retryUrl == localUrl) waitForLocalStream(this@HybridResolver, retryUrl, gen)
            }
            return
        }
        var currentName = currentSourceName()
        if (currentName == null) currentName = "?"
        // On the last source no FallbackTriggered is sent, and tryNextSource reports ErrorState
        // instead.
        if (sourceIndex + 1 < sources.size) {
            val next = sources[sourceIndex + 1]
            events.tryEmit(FallbackTriggered(currentName, next.second, reason))
        }
        tryNextSource(reason)
    }

    /**
     * The Stopped event replaces whatever event the flow was replaying to new collectors.
     */
    fun stop() { cancelJobs(); generation++; sourceIndex = -1; sources = emptyList(); localUrl = null; events.tryEmit(Stopped.INSTANCE) }

    fun tryNextSource(reason: String) {
        // Pending timeout and retry jobs belong to the previous source and must not act on the new
        // one.
        cancelJobs()
        localUrl = null
        retryCount = 0
        sourceIndex++
        if (sourceIndex >= sources.size) {
            AppLog.warn("HybridResolver", "Todas as fontes falharam (" + sources.size + "). Último motivo: " + reason)
            events.tryEmit(ErrorState("Nenhuma fonte respondeu para este canal ($reason)"))
            return
        }
        val source = sources[sourceIndex]
        val url = source.first
        val name = source.second
        val position = sourceIndex + 1
        AppLog.info("HybridResolver", "Tentativa " + position + "/" + sources.size + " [" + name + "] " + url + " (motivo: " + reason + ")")
        // Non-HTTP sources go through the P2P engine, while HTTP(S) URLs are playable directly.
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            events.tryEmit(Connecting(name, "Conectando ao enxame P2P...", position, sources.size))
            P2pController.play(url)
            // Captured so the timeout check can tell whether this source is still the current one
            // when it fires.
            val gen = generation
            val index = sourceIndex
            // The engine's Playing state brings the local URL (UiStateCollector kind 1, which
            // cancels this job); this job gives up on the source after timeoutMillis.
            connectJob = scope.launch { P2pTimeoutCheck(this@HybridResolver, gen, index, name).run() }
        } else {
            // The P2P engine is reset because HTTP(S) sources play directly without it.
            P2pController.reset()
            events.tryEmit(Connecting(name, "Conectando à fonte $name...", position, sources.size))
            events.tryEmit(PlaybackReady(url, name, position))
        }
    }
}
