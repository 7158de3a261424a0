package app.actions

import app.data.AppUpdater
import app.data.LaunchTask
import app.data.Release
import app.home.DialogHelper
import app.hybrid.P2pController
import app.tasks.BackgroundTask
import com.cyrifen.pandap2p.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * caseId picks the one job run() performs; cases 3 to 8 and the default only return when their
 * flow completes.
 */
internal class MainStartupJob(
	private val caseId: Int,
	private val activity: MainActivity,
) {
	suspend fun run() {
		when (caseId) {
			0 -> refreshChannelsLoop()
			1 -> checkForcedUpdate()
			2 -> authenticateAndLoadChannels()
			// collectLatest cancels a handler still running when a newer value arrives, so only
			// the latest value is surely handled in full.
			3 -> activity.hybridResolver.eventBus.collectLatest(UiStateCollector(activity, null, 0).action())
			4 -> P2pController.stateChannel.collectLatest(UiStateCollector(activity, null, 1).action())
			5 -> P2pController.statsChannel.collectLatest(UiStateCollector(activity, null, 2).action())
			6 -> activity.piTvPlayer.stateHolder.collectLatest(UiStateCollector(activity, null, 3).action())
			7 -> activity.piTvPlayer.labelHolder.collectLatest(UiStateCollector(activity, null, 4).action())
			// Plain collect handles every command fully and in order; none is dropped for a newer
			// one.
			8 -> activity.mdm.commands.collect(RemoteCommandHandler(activity))
			else -> {
				// Estado compartilhado entre todas as emissões do fluxo.
				val state = Ref.IntRef()
				activity.mdm.supportUnread.collectLatest {
					BackgroundTask(state, activity, 2)(it)
				}
			}
		}
	}

	/** Intervalo de atualização da lista de canais, configurável no app. */
	private fun refreshDelayMillis(): Long {
		val minutes = activity.settings.prefs.getInt("channels_refresh_min", 30)
		// The Long factor keeps the math out of Int. The default 30 gives 1_800_000 ms; 0 or less
		// makes delay return at once.
		return minutes * 60_000L
	}

	/** Recarrega a lista de canais periodicamente, conforme configurado. */
	private suspend fun refreshChannelsLoop() {
		// Waits first, because AuthSyncJob launches this loop right after its own fetch.
		delay(refreshDelayMillis())
		while (true) {
			// Read on every pass, so a newer session's channel URL is used; a null session passes
			// a null URL.
			val auth = activity.session.auth.value
			val error = activity.repository.fetchChannels(auth?.service?.chUrl)
			if (error == null) {
				activity.refreshGuide()
			}
			// Re-read each cycle, so a changed interval applies from the next wait.
			delay(refreshDelayMillis())
		}
	}

	/**
	 * Checagem obrigatória de atualização na partida: se houver versão nova,
	 * ela é oferecida como atualização completa; senão, mostra o diálogo de
	 * atualização obrigatória.
	 */
	private suspend fun checkForcedUpdate() {
		// A null release leads to the mandatory update dialog.
		val release = withContext(Dispatchers.IO) { LaunchTask(activity, null, 0).run() }
		if (release != null && AppUpdater.isNewerVersion(activity, release)) {
			AppUpdater.promptUpdate(activity, Release(release.versionName, release.url, release.md5, release.changelog, true, release.versionCode, release.size))
		} else {
			DialogHelper.showMessageDialog(
				activity,
				"Atualização obrigatória",
				"Esta versão do LUMIVIEW não é mais suportada. Baixe a versão nova " +
					"em ${AppUpdater.apiServer}/downloads/lumiview.apk",
				"OK", null,
			)
		}
	}

	/** Autentica, inicia o player e carrega a lista de canais (rodada única). */
	private suspend fun authenticateAndLoadChannels() {
		// Without authentication nothing is started or loaded.
		val auth = activity.authenticate() ?: return
		activity.startEngineFrom(auth)
		val error = activity.repository.fetchChannels(auth.service?.chUrl)
		if (error == null) {
			activity.refreshGuide()
		}
	}
}

/** The collector as the action of Flow.collectLatest. */
@Suppress("UNCHECKED_CAST")
private fun UiStateCollector.action() = this as suspend (Any?) -> Unit
