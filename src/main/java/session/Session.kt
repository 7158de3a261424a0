package session

import android.content.Context
import android.content.SharedPreferences
import app.data.DeviceInfo
import app.data.AppUpdater
import app.data.SecretStore
import com.cyrifen.pandap2p.api.model.AuthInfo
import com.google.gson.Gson
import java.util.TimeZone
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The signed-in session: servers, client id, credentials, login mode and the last login reply, kept
 * in the preferences file "pitv_session". One instance per process.
 */
class Session private constructor(context: Context) {
    private val appContext: Context = context.applicationContext
    private val gson = Gson()

    @JvmField
    val prefs: SharedPreferences = appContext.getSharedPreferences("pitv_session", Context.MODE_PRIVATE)

    /** The last login reply (auth_json), null when there is none. */
    @JvmField
    val auth: MutableStateFlow<AuthInfo?> = MutableStateFlow(
        try { gson.fromJson(prefs.getString("auth_json", null), AuthInfo::class.java) } catch (e: Exception) { null }
    )

    /** The API server: the saved one, else the bootstrap/secret API server. */
    fun getServer(): String = prefs.getString("server", null)?.takeIf { it.isNotBlank() } ?: AppUpdater.apiServer

    fun setServer(url: String) = prefs.edit().putString("server", url.trim()).apply()

    /** "" means the default management server. */
    fun setMdmServer(url: String) = prefs.edit().putString("mdm_server", url.trim()).apply()

    fun clientId(): String = prefs.getString("client_id", null)?.takeIf { it.isNotBlank() }
        ?: SecretStore.INSTANCE.secret("CLIENT_ID")

    fun setClientId(id: String) = prefs.edit().putString("client_id", id.trim()).apply()

    fun username(): String = prefs.getString("username", "").orEmpty()

    fun password(): String = prefs.getString("password", "").orEmpty()

    /** (user, password) for the channels' IPTV fallback URLs, or null without both. */
    fun credentials(): Pair<String, String>? =
        if (username().isNotBlank() && password().isNotBlank()) Pair(username(), password()) else null

    /** "code" after activation by device code, "password" otherwise. */
    fun loginMode(): String = prefs.getString("login_mode", "password").orEmpty()

    fun setLoginMode(mode: String) = prefs.edit().putString("login_mode", mode).apply()

    /** The account code shown on the home screen: the device code in code mode, else the user name. */
    fun getCode(): String = if (loginMode() == "code") DeviceInfo.formattedActivationCode(appContext) else username()

    /** Days from today's date to the end date (0 when it ends today, negative once past); null without an end time. */
    fun getDaysLeft(): Long? {
        val end = auth.value?.user?.endTimeMillis ?: return null
        val zone = TimeZone.getDefault()
        val day = { t: Long -> Math.floorDiv(t + zone.getOffset(t), 86_400_000L) }
        return day(end) - day(System.currentTimeMillis())
    }

    /** True with a saved user and password, or in code mode. */
    fun hasCredentials(): Boolean =
        loginMode() == "code" || (username().isNotBlank() && password().isNotBlank())

    fun saveAuth(info: AuthInfo) {
        prefs.edit().putString("auth_json", gson.toJson(info)).putLong("auth_at", System.currentTimeMillis()).apply()
        auth.value = info
    }

    /** A changed credential makes the saved login reply stale, so it is dropped. */
    fun markChanged(key: String) {
        prefs.edit().remove("auth_json").remove("auth_at").apply()
        auth.value = null
    }

    /** Forgets the login; the user name and the servers stay for the next login. */
    fun logout() {
        prefs.edit().remove("password").remove("login_mode").remove("auth_json").remove("auth_at").apply()
        auth.value = null
    }

    companion object {
        @Volatile
        private var instance: Session? = null

        @JvmStatic
        fun get(context: Context): Session =
            instance ?: synchronized(this) { instance ?: Session(context).also { instance = it } }
    }
}
