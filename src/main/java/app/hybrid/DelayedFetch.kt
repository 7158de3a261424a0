/*
 * Starts the resolver's local-stream wait either right away or after two seconds, and drops the
 * delayed call if the resolver's generation changed meanwhile.
 */
package app.hybrid

import kotlinx.coroutines.delay

class DelayedFetch(
    private val session: HybridResolver,
    private val url: String,
    private val generation: Int
) {

    suspend fun fetchAfterDelay() {
        delay(2000)
        if (generation != session.generation) return
        session.waitForLocalStream(session, url, generation)
    }

    suspend fun fetch() {
        session.waitForLocalStream(session, url, generation)
    }
}
