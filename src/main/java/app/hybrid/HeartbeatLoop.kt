/*
 * Runs an MDM cycle until the scope is cancelled. Each pass registers the device if it is not
 * registered or if a re-registration was forced, then sends a heartbeat. Waits between passes grow
 * longer as failures build up.
 */
package app.hybrid

import app.data.AppLog
import app.mdm.MdmClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class HeartbeatLoop(private val resolver: MdmClient) {

    suspend fun run(scope: CoroutineScope) {
        // Registration state survives across iterations; the device is only re-registered when needed
        var registered = false
        while (scope.isActive) {
            val base = resolver.settings.prefs.getInt("heartbeat_sec", 60)
            // A zero or negative interval pauses the cycle, and the setting is read again every 30
            // seconds.
            if (base <= 0) {
                delay(30_000)
                continue
            }
            try {
                // A requested re-registration discards the earlier registration
                if (resolver.forceRegister) {
                    resolver.forceRegister = false
                    registered = false
                }
                if (!registered) registered = resolver.register()
                if (registered) resolver.sendHeartbeat()
                else resolver.heartbeatFailures++
            } catch (e: Exception) {
                AppLog.debug("MDM", "Loop MDM: ${e.message}")
            }
            // The backoff is the base times the failure count, with the count capped at five and
            // the result capped at 600 seconds. For example, a base of 60 with 3 failures waits
            // 180 seconds, and with 12 failures it waits 300 seconds.
            val backoff = base * minOf(resolver.heartbeatFailures, 5)
            delay(1_000L * if (resolver.heartbeatFailures > 0) minOf(backoff, 600) else base)
        }
    }
}
