/*
 * Re-authenticates and probes the server for SettingsActivity using the session's stored server
 * and client id. activateSession chooses code activation or login from the session's loginMode,
 * then saves the auth and rebuilds the screen on success. testConnection changes nothing and only
 * reports the outcome in a dialog.
 */
package app.actions

import app.data.DeviceInfo
import android.widget.Toast
import com.cyrifen.pandap2p.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.ApiClient
import result.Fail
import result.Ok
import app.home.DialogHelper

/** Authentication and connection checks for SettingsActivity. */
object SettingsActions {

    suspend fun activateSession(activity: SettingsActivity, api: ApiClient) {
        val session = activity.session
        // Code mode activates with the value from DeviceInfo.activationCode; any other mode logs in with the stored
        // username and password.
        val result = if (session.loginMode() == "code") {
            val service = session.getServer()
            val device = session.clientId()
            val mac = DeviceInfo.activationCode(activity)
            withContext(Dispatchers.IO) {
                api.activateCode(service, mac, device)
            }
        } else {
            api.login(
                session.getServer(), session.clientId(),
                session.username(), session.password()
            )
        }
        when (result) {
            is Ok -> {
                // Auth is saved before build() runs, so the rebuild happens with the new auth
                // already stored.
                activity.session.saveAuth(result.value)
                Toast.makeText(activity, "Autenticado", Toast.LENGTH_SHORT).show()
                activity.build()
            }
            is Fail -> Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show()
        }
    }

    suspend fun testConnection(api: ApiClient, activity: SettingsActivity) {
        val session = activity.session
        // The fixed dummy credentials only check whether the server answers. A rejected login
        // still counts as reachable below.
        val r = api.login(session.getServer(), session.clientId(), "__pitv_test__", "__pitv_test__")
        val msg = when (r) {
            is Ok -> "Servidor respondeu com sucesso"
            is Fail -> {
                // A positive httpStatus means an HTTP reply arrived. For example, 401 gives
                // "Servidor alcançável (HTTP 401)", while 0 or less gives "Sem resposta".
                if (r.httpStatus > 0) "Servidor alcançável (HTTP ${r.httpStatus}): ${r.message}"
                else "Sem resposta: ${r.message}"
            }
        }
        DialogHelper.showMessageDialog(activity, "Teste de conexão", msg, "OK", null)
    }
}
