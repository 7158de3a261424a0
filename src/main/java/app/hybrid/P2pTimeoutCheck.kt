/*
 * Waits for the resolver's timeout, then reports a P2P failure only if the same generation and
 * source are still current, no local URL exists and P2P is not playing.
 */
package app.hybrid

import app.data.AppLog
import kotlinx.coroutines.delay

class P2pTimeoutCheck(
    private val session: HybridResolver,
    private val generation: Int,
    private val sourceIndex: Int,
    private val label: String
) {

    suspend fun run() {
        delay(session.timeoutMillis)
        if (generation == session.generation &&
            sourceIndex == session.sourceIndex &&
            session.localUrl == null &&
            P2pController.stateChannel.value !is Playing
        ) {
            AppLog.warn("HybridResolver", "P2P sem resposta em ${session.timeoutMillis}ms para $label")
            session.onPlayerFailed("tempo esgotado no P2P")
        }
    }
}
