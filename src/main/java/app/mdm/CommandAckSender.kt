/*
 * Acknowledges a remote command by posting device_id, result and detail to that command's ack
 * endpoint, then sends a heartbeat 1.5 s later.
 */
package app.mdm

import android.provider.Settings
import com.google.gson.JsonObject
import com.cyrifen.pandap2p.mdm.RemoteCommand
import kotlinx.coroutines.delay

class CommandAckSender(private val api: MdmClient, private val result: String, private val detail: String, private val command: RemoteCommand) {
    suspend fun send() {
        val androidId = try { Settings.Secure.getString(api.context.contentResolver, "android_id") } catch (_: Exception) { null }
        // device_id is "N/A" when the Android ID lookup throws or returns a blank value.
        val body = JsonObject().apply { addProperty("device_id", if (androidId.isNullOrBlank()) "N/A" else androidId); addProperty("result", result); addProperty("detail", detail) }
        api.postJson("/api/v1/device/commands/" + command.id + "/ack", body)
        delay(1_500L)
        api.sendHeartbeat()
    }
}
