package app.actions

import androidx.lifecycle.lifecycleScope
import app.data.AppLog
import app.data.AppUpdater
import app.hybrid.HeartbeatLoop
import app.tasks.BackgroundTask
import com.cyrifen.pandap2p.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AuthSyncJob(
	private val activity: MainActivity,
	private val silent: Boolean,
) {
	/** [scope] é o escopo em que os trabalhos em segundo plano são lançados. */
	suspend fun run(scope: CoroutineScope) {
		val cached = activity.session.auth.value
		// Starts from the cached session before the network call, so the engine can be started
		// twice.
		if (cached != null && cached.isSuccess) {
			activity.startEngineFrom(cached)
		}
		// Falls back to the cached state, even a failed one; returns only when both are null.
		val auth = activity.authenticate() ?: cached ?: return
		activity.startEngineFrom(auth)
		val error = activity.repository.fetchChannels(auth.service?.chUrl)
		if (error != null) {
			AppLog.warn(activity.TAG, error)
			// silent hides only the UI error; it is still logged.
			if (!silent) activity.showError(error)
		} else {
			activity.refreshGuide()
			if (activity.isHomeVisible()) {
				activity.home.buildRows()
			} else if (activity.activeChannel == null) {
				activity.resumeLastChannel()
			}
		}
		// MDM: inicia o laço em segundo plano, se ainda não estiver ativo.
		if (activity.mdm.job?.isActive != true) {
			activity.mdm.job = activity.mdm.scope.launch { HeartbeatLoop(activity.mdm).run(this) }
		}
		// Verificação de atualização: apenas uma vez por processo.
		val settings = activity.settings
		// Set before launching; the code here never resets it.
		if (!AppUpdater.updateChecked) {
			AppUpdater.updateChecked = true
			activity.lifecycleScope.launch { BackgroundTask(activity, settings, 4)(null) }
		}
		scope.launch { BackgroundTask(activity, auth, 1)(null) }
		// Recarrega a lista de canais periodicamente.
		scope.launch { MainStartupJob(0, activity).run() }
	}
}
