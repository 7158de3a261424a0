/*
 * Keeps the device known to a management server over JSON POSTs and turns the server's replies
 * into local state and a stream of commands. register and sendHeartbeat both send a device block
 * and a live status block, then pass the reply to handleSyncResponse. That method writes pushed
 * settings, the config version, the blocked flag and the unread count, and emits commands on the
 * commands flow. Consumers call report after handling a command, which posts the result and then
 * hands it to CommandAckSender. Every POST in this class goes through postJson, which yields null
 * when no parsed object comes back, and reconnect replaces the heartbeat job it launched before.
 */
package app.mdm

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import app.data.DeviceInfo
import session.Session
import app.data.AppLog
import app.data.SettingsStore
import app.hybrid.HeartbeatLoop
import app.hybrid.P2pController
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.cyrifen.pandap2p.mdm.RemoteCommand
import com.cyrifen.pandap2p.mdm.SupportMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import result.ApiCallCoroutine

/**
 * Embedded MDM client. Keeps the device registered with the management server:
 * registration and heartbeat, blocked state, remote-command inbox (with result
 * reporting), pushed settings and support messages.
 */
class MdmClient(
    @JvmField val context: Context,
    @JvmField val session: Session,
    @JvmField val settings: SettingsStore,
) {
    /**
     * Gson is used only to read the "settings" and command "payload" objects into untyped maps.
     */
    @JvmField val gson = Gson()
    /**
     * Because of the SupervisorJob, one failed child coroutine, such as a report upload, does not
     * cancel the scope or the heartbeat job that reconnect launches in it.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * This holds the HeartbeatLoop job started by reconnect. It stays null until reconnect is
     * first called.
     */
    var job: Job? = null

    /** Set when the server refused the device token (HTTP 401): the heartbeat loop registers again. */
    @Volatile @JvmField var forceRegister = false

    // ── public observables ────────────────────────────────────────────────────
    private val _commands = MutableSharedFlow<RemoteCommand>(
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.SUSPEND,
    )

    /** Incoming MDM commands. */
    val commands: SharedFlow<RemoteCommand> = _commands

        // ── local player state (reported to admin panel) ──────────────────────────
        private val startedAtMillis = SystemClock.elapsedRealtime()
        @Volatile var currentChannelId: String? = null
        @Volatile var currentChannelName: String? = null
        /**
         * The value starts as "idle" and is sent unchanged as player_state.
         */
        @Volatile @JvmField var playerState: String = "idle"

        /** Number of consecutive heartbeat failures (for diagnostics). */
        @Volatile var heartbeatFailures = 0

    /**
     * The count starts at 0. Each sync reply carrying support_unread overwrites it, and
     * markSupportRead sets it back to 0.
     */
    private val _supportUnread = MutableStateFlow(0)

    /** Unread support messages count reported by the server. */
    val supportUnread: StateFlow<Int> = _supportUnread.asStateFlow()

    /** Parses the server's UTC timestamps of support messages. */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // The 'Z' in the pattern is only a literal, so without this zone created_at would be read
        // as device-local time.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // ── public api ────────────────────────────────────────────────────────────

    /** Report a command result back to the panel. */
    fun report(command: RemoteCommand, result: String = "ok", message: String? = null) {
        // Locally synthesized commands have no server-side counterpart to report to.
        if (command.id.startsWith("local-")) return
        // The POST and the ack run in the IO scope, so report returns at once. The ack is sent
        // after the POST even when postJson returns null.
        scope.launch {
            val body = JsonObject().apply {
                addProperty("command_id", command.id)
                addProperty("result", result)
                // A null message leaves the key out of the POST body, while the ack receives an
                // empty string instead.
                message?.let { addProperty("message", it) }
            }
            postJson("/api/v1/device/commands/result", body)
            CommandAckSender(this@MdmClient, result, message ?: "", command).send()
        }
    }

    /**
     * Build the JSON body for the device block (heartbeat + register).
     */
    private fun buildDeviceInfo(): JsonObject {
        // The object is rebuilt on each call, so a device_token stored from one reply is sent in
        // the next register or heartbeat.
        return JsonObject().apply {
            addProperty("device_id", DeviceInfo.androidId(context))
            addProperty("install_id", DeviceInfo.installId(context))
            addProperty("activation_code", DeviceInfo.activationCode(context))
            addProperty("device_token", settings.getDeviceToken())
            addProperty("app_version_name", DeviceInfo.versionName(context))
            addProperty("app_version_code", DeviceInfo.versionCode(context))
            addProperty("package_name", context.packageName)
            addProperty("client_id", session.clientId())
            addProperty("username", session.username())
            // The user id is taken from keys.userId, with the numeric user id as text as the
            // fallback. When both are missing, Gson stores a JSON null.
            addProperty("user_id", session.auth.value?.keys?.userId ?: session.auth.value?.user?.userId?.toString())
            addProperty("model", android.os.Build.MODEL)
            addProperty("manufacturer", android.os.Build.MANUFACTURER)
            addProperty("brand", android.os.Build.BRAND)
            addProperty("board", android.os.Build.BOARD)
            addProperty("abi", DeviceInfo.primaryAbi())
            addProperty("android_version", android.os.Build.VERSION.RELEASE)
            addProperty("sdk_int", android.os.Build.VERSION.SDK_INT)
            addProperty("is_tv", DeviceInfo.isTv(context))
            // A missing device_name is sent as an empty string rather than null.
            addProperty("device_name", settings.prefs.getString("device_name", "") ?: "")
        }
    }

    /**
     * Apply a sync response: pushed settings, config version, support unread count,
     * block state and queued remote commands.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun handleSyncResponse(obj: JsonObject) {
        // ── apply pushed MDM settings ────────────────────────────────────────
        obj.getAsJsonObject("settings")?.let { s ->
            val map: Map<String, Any?> = gson.fromJson(s, Map::class.java) as Map<String, Any?>
            // Only what applyRemoteSettings returns is logged, and an empty result writes no log
            // line.
            val applied = settings.applyRemoteSettings(map)
            if (applied.isNotEmpty()) AppLog.info("MDM", "Settings remotos aplicados: $applied")
        }
        // asLong needs a numeric primitive. The stored value is echoed back as config_version in
        // every status block, defaulting to 0.
        obj.get("config_version")?.takeIf { it.isJsonPrimitive }?.let {
            settings.prefs.edit().putLong("remote_cfg_version", it.asLong).apply()
        }
        // ── support unread count ─────────────────────────────────────────────────
        obj.get("support_unread")?.takeIf { it.isJsonPrimitive }?.let { _supportUnread.value = it.asInt }
        // ── block/unblock state (emit only on change) ────────────────────────────
        obj.get("blocked")?.takeIf { it.isJsonPrimitive }?.let { el ->
            val blocked = el.asBoolean
            // The stored flag defaults to false. A first reply with blocked=false therefore emits
            // nothing, while blocked=true emits BLOCK. Repeated replies with the same value emit
            // no further command.
            val prev = settings.prefs.getBoolean("blocked", false)
            if (blocked != prev) {
                settings.prefs.edit().putBoolean("blocked", blocked).apply()
                // A missing or non-primitive blocked_reason is stored as an empty string, and this
                // also happens on unblock.
                val reason = obj.get("blocked_reason")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                settings.setBlockedReason(reason)
                val type = if (blocked) "BLOCK" else "UNBLOCK"
                // The id "local-block" makes report skip this command, since the server
                // never queued it. Its reason is read back from the "blocked_reason" pref after
                // setBlockedReason.
                val cmd = RemoteCommand(
                    "local-block",
                    type,
                    mapOf("reason" to (settings.prefs.getString("blocked_reason", "") ?: "")),
                )
                // With a collector attached, emit suspends when the 32-slot buffer is full, which
                // delays the rest of this reply. With no collector, the command is not kept, since
                // the flow has no replay.
                _commands.emit(cmd)
            }
        }
        // ── remote command inbox ──────────────────────────────────────────────
        val arr = obj.getAsJsonArray("commands") ?: return
        // Each entry is parsed on its own, so one malformed command is logged and skipped without
        // losing the others.
        for (el in arr) {
            try {
                val cmd = el.asJsonObject
                // A missing id or type makes get return null, and reading it throws into the catch
                // below.
                val id = cmd.get("id").asString
                // Types are upper-cased; for example, "reboot" reaches collectors as "REBOOT",
                // matching the case of the local BLOCK and UNBLOCK commands.
                val type = cmd.get("type").asString.uppercase()
                // A missing payload becomes an empty map.
                val data = cmd.getAsJsonObject("payload")
                val payload: Map<String, Any?> = data?.let {
                    gson.fromJson(it, Map::class.java) as Map<String, Any?>
                } ?: emptyMap()
                AppLog.info("MDM", "Comando recebido: $type ($id)")
                _commands.emit(RemoteCommand(id, type, payload))
            } catch (e: Exception) {
                // The command id is not included in the log here, only the exception message.
                AppLog.error("MDM", "Comando inválido ignorado: ${e.message}", null)
            }
        }
    }

    /**
     * Device dynamic status snapshot, sent as the `status` block for the admin panel.
     */
    private fun buildStatusJson(): JsonObject {
        return JsonObject().apply {
            // The stats are read once, so the top-level block and the engine block report the same
            // upload rate.
            val snapshot = P2pController.statsFlow.value
            // Uptime counts from the construction of this client, using elapsedRealtime, which
            // keeps running through deep sleep and ignores wall-clock changes. For example, 125400
            // ms becomes 125 by integer division.
            addProperty("uptime_sec", (SystemClock.elapsedRealtime() - startedAtMillis) / 1000)
            addProperty("current_channel_id", currentChannelId)
            addProperty("current_channel_name", currentChannelName)
            addProperty("player_state", playerState)
            // The engine state is sent as the simple class name of the current state value.
            addProperty("engine_state", P2pController.stateFlow.value.javaClass.simpleName)
            addProperty("engine_init_code", P2pController.initResult)
            addProperty("engine_version", P2pController.getCoreVersion())
            addProperty("peers", snapshot.peers)
            addProperty("download_kbps", snapshot.downloadKbps)
            addProperty("upload_kbps", snapshot.uploadKbps)
            addProperty("config_version", settings.prefs.getLong("remote_cfg_version", 0L))
            addProperty("subscription_end", session.auth.value?.user?.endTimeMillis)
            // These defaults, such as a 15 s buffer or a 60 s heartbeat, are what the panel sees
            // for keys that were never written.
            add("app_settings", JsonObject().apply {
                addProperty("aspect_mode", settings.prefs.getInt("aspect_mode", 0))
                addProperty("player_buffer_sec", settings.prefs.getInt("player_buffer_sec", 15))
                addProperty("osd_timeout_sec", settings.prefs.getInt("osd_timeout_sec", 5))
                addProperty("show_stats", settings.prefs.getBoolean("show_stats", true))
                addProperty("resume_last", settings.prefs.getBoolean("resume_last", true))
                addProperty("channels_refresh_min", settings.prefs.getInt("channels_refresh_min", 30))
                addProperty("p2p_timeout_sec", settings.prefs.getInt("p2p_timeout_sec", 20))
                addProperty("heartbeat_sec", settings.prefs.getInt("heartbeat_sec", 60))
                addProperty("auto_start", settings.prefs.getBoolean("auto_start", false))
                addProperty("device_name", settings.prefs.getString("device_name", "") ?: "")
            })
            // This block repeats version, state, init code and upload rate from the top level,
            // next to the engine's config values.
            add("engine", JsonObject().apply {
                addProperty("version", P2pController.getCoreVersion())
                addProperty("state", P2pController.stateFlow.value.javaClass.simpleName)
                addProperty("init_code", P2pController.initResult)
                addProperty("auth_url", P2pController.config.authUrl)
                addProperty("domain_suffix", P2pController.config.domainSuffix)
                addProperty("mk_broker", P2pController.config.mkBroker)
                addProperty("last_inited", P2pController.lastInited)
                addProperty("buffer_percent", snapshot.bufferPercent)
                addProperty("upload_kbps", snapshot.uploadKbps)
            })
            // mdm_server and auth_at are read straight from the session prefs, with "" and 0 when
            // they are absent.
            add("server", JsonObject().apply {
                addProperty("server_base", session.getServer())
                addProperty("client_id", session.clientId())
                addProperty("mdm_server", session.prefs.getString("mdm_server", "") ?: "")
                addProperty("ch_url", session.auth.value?.service?.chUrl)
                addProperty("epg_url", session.auth.value?.service?.epgUrl)
                addProperty("login_mode", session.loginMode())
                addProperty("last_auth_at", session.prefs.getLong("auth_at", 0L))
            })
            // log_lines is the number of entries AppLog holds at the time of the snapshot.
            add("system", JsonObject().apply {
                addProperty("activation_code", DeviceInfo.activationCode(context))
                addProperty("android_id", DeviceInfo.androidId(context))
                addProperty("install_id", DeviceInfo.installId(context))
                addProperty("app_version", "${DeviceInfo.versionName(context)} (${DeviceInfo.versionCode(context)})")
                addProperty("model", "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}")
                addProperty("android", "${android.os.Build.VERSION.RELEASE} (SDK ${android.os.Build.VERSION.SDK_INT})")
                addProperty("abi", DeviceInfo.primaryAbi())
                addProperty("is_tv", DeviceInfo.isTv(context))
                addProperty("log_lines", AppLog.getEntries().size)
            })
        }
    }

    /** Register the device and apply the server's response. Returns true when a response was received. */
    suspend fun register(): Boolean {
        // Registration sends the same device and status blocks as a heartbeat; only the path
        // differs.
        val body = JsonObject().apply {
            add("device", buildDeviceInfo())
            add("status", buildStatusJson())
        }
        // A null reply returns false before any token, setting or command is touched.
        val obj = postJson("/api/v1/device/register", body) ?: return false
        // Only a primitive device_token replaces the stored one. A reply without a token keeps the
        // previous value.
        obj.get("device_token")?.takeIf { it.isJsonPrimitive }?.asString
            ?.let { settings.setDeviceToken(it) }
        // The token is stored before the reply is applied, so any commands in the same reply are
        // emitted after the token is saved.
        handleSyncResponse(obj)
        AppLog.info("MDM", "Dispositivo registrado no servidor de gerenciamento")
        return true
    }

    /** Send one heartbeat and apply the server's response. Returns true when a response was received. */
    @Suppress("ReturnCount")
    suspend fun sendHeartbeat(): Boolean {
        val body = JsonObject().apply {
            add("device", buildDeviceInfo())
            add("status", buildStatusJson())
        }
        // A null reply counts as a failure. For example, three unreachable beats leave the counter
        // at 3, and the next reply resets it to 0.
        val obj = postJson("/api/v1/device/heartbeat", body)
        if (obj == null) {
            heartbeatFailures++
            return false
        }
        heartbeatFailures = 0
        System.currentTimeMillis()
        if (obj.has("device_token")) {
            obj.get("device_token")?.takeIf { it.isJsonPrimitive }?.asString
                ?.let { settings.setDeviceToken(it) }
        }
        // Each heartbeat reply goes through the same sync handling as registration, so commands
        // can arrive on either path.
        handleSyncResponse(obj)
        return true
    }

    /** Mark the support conversation as read and reset the unread counter. */
    suspend fun markSupportRead() {
        val body = JsonObject().apply {
            val androidId = try {
                // ANDROID_ID is read directly here. A failed lookup or a blank id is sent as
                // "N/A".
                Settings.Secure.getString(context.contentResolver, "android_id")
            } catch (e: Exception) {
                null
            }
            addProperty("device_id", if (androidId.isNullOrBlank()) "N/A" else androidId)
        }
        postJson("/api/v1/device/support/read", body)
        // The counter is zeroed even when the POST returns null, so the local count clears without
        // a server reply.
        _supportUnread.value = 0
    }

    /** Send a support message; returns the message as stored by the server, or null. */
    suspend fun sendSupportMessage(text: String, kind: String, channelChid: Int, channelName: String?): SupportMessage? {
        val body = JsonObject().apply {
            val androidId = try {
                Settings.Secure.getString(context.contentResolver, "android_id")
            } catch (e: Exception) {
                null
            }
            addProperty("device_id", if (androidId.isNullOrBlank()) "N/A" else androidId)
            addProperty("text", text)
            addProperty("kind", kind)
            // A chid of 0 or less is left out, and so is a blank or null channel name.
            if (channelChid > 0) addProperty("channel_chid", channelChid)
            if (!channelName.isNullOrBlank()) addProperty("channel_name", channelName)
        }
        val obj = postJson("/api/v1/device/support/messages", body)
        // The result is null when the POST fails, when the reply has no message object, or when
        // parseSupportMessage rejects it.
        return obj?.getAsJsonObject("message")?.let { parseSupportMessage(it) }
    }

    /** Support messages after [lastId] (own and the operator's); null when the server can't be reached. */
    suspend fun fetchSupportMessages(lastId: Long): List<SupportMessage>? {
        val body = JsonObject().apply {
            // A blank id from DeviceInfo is sent as "N/A", the same placeholder the other support
            // calls use.
            addProperty("device_id", DeviceInfo.androidId(context).ifBlank { "N/A" })
            addProperty("after_id", lastId)
        }
        val obj = postJson("/api/v1/device/support/history", body) ?: return null
        // Non-object entries and unparseable messages are dropped. A reply without a messages
        // array gives an empty list, which is distinct from null for no reply.
        return obj.getAsJsonArray("messages")?.mapNotNull { it.takeIf { it.isJsonObject }?.let { m -> parseSupportMessage(m.asJsonObject) } }.orEmpty()
    }

    /** Registers again and restarts the heartbeat loop, e.g. after the MDM server changed. */
    fun reconnect() {
        // The flag is set before the old job is cancelled and the new one launched, so it is
        // already true when the new loop starts.
        forceRegister = true
        // Cancelling first means the earlier job launched here stops before another one takes its
        // place.
        job?.cancel()
        job = scope.launch { HeartbeatLoop(this@MdmClient).run(this) }
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** Parse a support message object; null when a required field is missing or invalid. */
    private fun parseSupportMessage(obj: JsonObject): SupportMessage? {
        return try {
            // id, direction and text are required. A missing or invalid one throws, and the whole
            // message becomes null.
            val id = obj.get("id").asLong
            val direction = obj.get("direction").asString
            // kind falls back to "chat" when it is missing or a JSON null.
            val kind = obj.get("kind").toJsonString() ?: "chat"
            val text = obj.get("text").asString
            // channel_chid is null when missing or a JSON null; otherwise it is read as an Int.
            val channelChid = obj.get("channel_chid")?.takeIf { !it.isJsonNull }?.asInt
            val channelName = obj.get("channel_name").toJsonString()
            val adminName = obj.get("admin_name").toJsonString()
            val createdAt = try {
                // A missing or malformed created_at falls back to the current time instead of
                // dropping the message.
                dateFormat.parse(obj.get("created_at").asString) ?: Date()
            } catch (e: Exception) {
                Date()
            }
            SupportMessage(id, direction, kind, text, channelChid, channelName, adminName, createdAt)
        } catch (e: Exception) {
            null
        }
    }

    /** JSON POST to the management server (the body is ApiCallCoroutine's job 2), returning the parsed object or null. */
    @Suppress("UNCHECKED_CAST")
    suspend fun postJson(path: String, body: JsonObject): JsonObject? = try {
        // The cast lets ApiCallCoroutine run as the withContext block on the IO dispatcher.
        withContext(Dispatchers.IO, ApiCallCoroutine(this, path, body, null) as suspend CoroutineScope.() -> JsonObject?)
    } catch (e: IllegalArgumentException) {
        // no management server configured: the URL is the bare path
        AppLog.error("MDM", "POST $path falhou: ${e.message}", null)
        // Only IllegalArgumentException is caught here. Other exceptions pass through to the
        // caller.
        null
    }

    companion object {
        @JvmField val JSON_MEDIA: MediaType = "application/json; charset=utf-8".toMediaType()
    }
}

/**
 * Both a missing key and an explicit JSON null give null. Any other element is read with asString,
 * so a number comes back as its text.
 */
private fun JsonElement?.toJsonString(): String? = if (this == null || this.isJsonNull) null else this.asString
