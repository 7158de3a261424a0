package result

import android.content.Context
import app.data.DeviceInfo
import app.data.HttpClientFactory
import com.cyrifen.pandap2p.api.model.AuthInfo
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Client of the API server: the login and activation form posts and plain GETs. The request bodies
 * are the coroutines [AuthCoroutine], [ActivateAppCoroutine] and [ApiCallCoroutine] (job 0).
 */
class ApiClient(@JvmField val context: Context) {
    @JvmField val httpClient: OkHttpClient = HttpClientFactory.createPlainClient(10L, 20L)

    /** Logs in with user name and password; the client id goes as X-Client-Id. */
    suspend fun login(server: String, clientId: String, username: String, password: String): ApiResult<AuthInfo> =
        withContext(Dispatchers.IO, AuthCoroutine(this, server, username, password, clientId, null).asBlock())

    /** Activates this device by its code. */
    suspend fun activateCode(server: String, code: String, clientId: String): ApiResult<AuthInfo> =
        withContext(Dispatchers.IO, ActivateAppCoroutine(this, server, code, clientId, null).asBlock())

    /** GET of [url] with the caller's [headers]; Ok holds the body text. */
    suspend fun fetch(url: String, headers: Map<String, String> = emptyMap()): ApiResult<String> =
        withContext(Dispatchers.IO, ApiCallCoroutine(url, this, headers, null, 0).asBlock())

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun buildUrl(api: ApiClient, base: String, path: String): String = base.trim().trimEnd('/') + path

        @JvmStatic
        fun newForm(api: ApiClient): FormBody.Builder = FormBody.Builder()

        /**
         * Posts [body] to [url]. A reply that parses as AuthInfo with code 0 is Ok; any other code is
         * Fail with the server's message, its code and the HTTP status; a reply without a code is
         * Fail(its message or "HTTP n", -1, n), and no reply at all Fail(message, -1, 0).
         */
        @JvmStatic
        fun postForm(api: ApiClient, url: String, deviceId: String, body: FormBody): ApiResult<AuthInfo> {
            return try {
                val request = Request.Builder().url(url)
                    .header("User-Agent", DeviceInfo.userAgent(api.context))
                    .header("Accept", "application/json")
                    .header("X-Client-Id", deviceId)
                    .post(body).build()
                api.httpClient.newCall(request).execute().use { response ->
                    val text = response.body?.string().orEmpty()
                    val info = try { gson.fromJson(text, AuthInfo::class.java) } catch (e: Exception) { null }
                    when {
                        info == null -> Fail("HTTP ${response.code}", -1, response.code)
                        info.isSuccess -> Ok(info)
                        info.code == -1000 -> Fail(info.message ?: "HTTP ${response.code}", -1, response.code)
                        else -> Fail(info.errorMessage, info.code, response.code)
                    }
                }
            } catch (e: Exception) {
                Fail("Sem conexão: ${e.message}", -1, 0)
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun <T> Any.asBlock() = this as suspend CoroutineScope.() -> ApiResult<T>
