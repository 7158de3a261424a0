/*
 * Runs one remote command picked by caseId: it clears cached channel data and refetches channels,
 * or reauthenticates, and then reports "ok" or "error" for that command through
 * activity.mdm.report.
 */
package app.actions

import com.cyrifen.pandap2p.MainActivity
import com.cyrifen.pandap2p.mdm.RemoteCommand

internal class RemoteCommandJob(
	private val caseId: Int,
	private val activity: MainActivity,
	private val command: RemoteCommand,
) {
	suspend fun run() {
		// Only case 0 keeps the other files in cacheDir, and any value other than 0 or 1 also
		// empties that directory.
		when (caseId) {
			0 -> clearCacheAndReport(clearDirectory = false)
			1 -> authenticateAndReport()
			else -> clearCacheAndReport(clearDirectory = true)
		}
	}

	private suspend fun clearCacheAndReport(clearDirectory: Boolean) {
		activity.repository.getCacheFile().delete()
		if (clearDirectory) {
			activity.cacheDir.listFiles()?.forEach { it.delete() }
		}
		val auth = activity.session.auth.value
		val error = activity.repository.fetchChannels(auth?.service?.chUrl)
		if (error == null) {
			activity.refreshGuide()
		}
		// The status depends only on fetchChannels returning no error, and that error text goes
		// with the report.
		activity.mdm.report(command, if (error == null) "ok" else "error", error)
	}

	private suspend fun authenticateAndReport() {
		val auth = activity.authenticate()
		if (auth != null) {
			activity.startEngineFrom(auth)
		}
		activity.mdm.report(command, if (auth != null) "ok" else "error")
	}
}
