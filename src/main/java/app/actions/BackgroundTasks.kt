/*
 * Runs screen and startup work as suspending calls. Most methods move blocking network or startup
 * calls onto the IO dispatcher with withContext and then update the caller's screen once back on
 * the calling context. Ok or a non-null, non-empty result leads on to saving auth, rendering or
 * offering a download, while Fail, null or an empty list shows a message instead. pollSupport
 * reads and advances the activity's lastId and messages list, so each poll builds on the previous
 * one.
 */
package app.actions

import app.data.DeviceInfo
import android.view.View
import android.widget.Toast
import app.data.AppUpdater
import app.data.LaunchTask
import app.mdm.MdmClient
import app.repo.fetchTags
import com.cyrifen.pandap2p.PiTvApplication
import com.cyrifen.pandap2p.SettingsActivity
import com.cyrifen.pandap2p.SupportActivity
import com.cyrifen.pandap2p.VodActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.Fail
import result.Ok
import app.home.DialogHelper

/**
 * Coroutine work started from the app's activities and application.
 */
object BackgroundTasks {

    // --- LoginActivity: link-device ----------------------------------------------

    /** Activates the device by code and moves on to the main screen. */
    suspend fun loginWithCode(activity: LoginScreen) {
        val api = activity.api
        val session = activity.session
        val service = session.getServer()
        val device = session.clientId()
        val mac = DeviceInfo.activationCode(activity)
        // The result is matched only after withContext returns, so session and screen calls happen
        // back on the caller's context.
        when (val r = withContext(Dispatchers.IO) {
            api.activateCode(service, mac, device)
        }) {
            is Ok -> {
                // Storing "code" makes SettingsActions.activateSession re-activate with the
                // activation code instead of username and password.
                activity.session.setLoginMode("code")
                activity.session.saveAuth(r.value)
                activity.goToMain()
            }
            is Fail -> {
                // The busy state is cleared only on failure, because success leaves the screen
                // through goToMain.
                activity.setBusy(false, null)
                // A 404 gets a fixed hint to use username and password instead, and any other
                // failure shows the server's own message.
                activity.showStatus(if (r.httpStatus == 404)
                    "Este servidor não suporta ativação por código. Use usuário e senha." else r.message,
                    true)
            }
        }
    }

    // --- PiTvApplication --------------------------------------------------------------

    /** Runs the application's startup work on the IO dispatcher. */
    suspend fun launch(application: PiTvApplication) {
        // The call suspends until LaunchTask returns, so the caller resumes only after the startup
        // work finishes.
        withContext(Dispatchers.IO) { LaunchTask(application) }
    }

    // --- SettingsActivity --------------------------------------------------------

    /** Asks the update server for the latest release and offers it when it is newer. */
    suspend fun checkForUpdates(context: SettingsActivity) {
        val release = withContext(Dispatchers.IO) {
            AppUpdater.fetchLatest(context)
        }
        // A null release counts as the server being unreachable, and the method stops before any
        // version comparison.
        if (release == null) {
            DialogHelper.showMessageDialog(context, "Atualizações",
                "Não foi possível consultar o servidor de atualizações. Tente de novo mais tarde.",
                "OK", null)
            return
        }
        if (AppUpdater.isNewerVersion(context, release)) {
            // The download starts only from the confirm callback, so choosing "Depois" just closes
            // the dialog.
            DialogHelper.showConfirmDialog(context, "Nova versão ${release.versionName}",
                AppUpdater.buildUpdateMessage(context, release), "Baixar e instalar", "Depois",
                { AppUpdater.startDownload(context, release) })
        } else {
            // Falls back to "1.0" when the package lookup throws or versionName is null.
            val current = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0"
            } catch (e: Exception) { "1.0" }
            DialogHelper.showMessageDialog(context, "Atualizações",
                "Você já está na versão mais recente ($current).", "OK", null)
        }
    }

    // --- SupportActivity -------------------------------------------------------------

    /** Fetches new support messages and marks them as read. */
    suspend fun pollSupport(activity: SupportActivity) {
        val mdm = activity.mdm
        val lastId = activity.lastId
        val inbound = withContext(Dispatchers.IO) { mdm.fetchSupportMessages(lastId) }
        // Null means the fetch failed and empty means nothing new. In both cases the hint text
        // changes only while no messages are shown.
        if (inbound == null) {
            if (activity.messages.isEmpty()) activity.tvEmpty.text =
                "Não foi possível conectar ao suporte agora. Tente novamente em instantes."
            return
        }
        if (inbound.isEmpty()) {
            if (activity.messages.isEmpty()) activity.tvEmpty.text =
                "Envie um pedido ou avise sobre um canal que não está funcionando. Nossa equipe responde por aqui."
            return
        }
        // A poll that overlapped a send or another poll may bring messages already shown.
        activity.messages.addAll(inbound.filter { m -> activity.messages.none { it.id == m.id } })
        // Duplicates still count toward lastId. For example, with inbound ids 7 and 9 and id 7
        // already shown, only 9 is added and lastId becomes 9.
        activity.lastId = inbound.maxOf { it.id }
        activity.render()
        // Messages are marked read only after new ones have been rendered.
        activity.mdm.markSupportRead()
    }

    // --- VodActivity -------------------------------------------------------------------

    /** Loads the VOD catalog from the repository. */
    suspend fun loadCatalog(activity: VodActivity) {
        val repo = activity.repo
        val groups = repo.fetchTags()
        // The loading layout is hidden on both outcomes.
        activity.layoutLoading.visibility = View.GONE
        // A null and an empty tag list are both reported as an unavailable catalog.
        if (groups.isNullOrEmpty()) {
            activity.tvStatus.text = "Não foi possível carregar o catálogo"
            Toast.makeText(activity, "Catálogo indisponível. Verifique a conexão.",
                Toast.LENGTH_LONG).show()
        } else {
            activity.groups = groups
            activity.buildRows()
            // Posting waits for layout so the rows exist. If there are fewer than two children,
            // nothing takes focus.
            activity.rvRows.post { activity.rvRows.getChildAt(1)?.requestFocus() }
        }
    }

    // --- MdmClient ---------------------------------------------------------------------

    /** Sends the MDM client's heartbeat. */
    suspend fun heartbeat(mdm: MdmClient) {
        mdm.sendHeartbeat()
    }
}
