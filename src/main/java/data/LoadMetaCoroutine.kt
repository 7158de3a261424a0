package data

import com.nordadex.tv.VodDetailActivity
import kotlin.coroutines.Continuation

/**
 * Coroutine body that [kind] selects for the screen that starts it; the detail screen starts 7: fetch
 * the title's metadata from the service and apply it (nothing changes when there is none).
 * [completion] is not used: launch supplies the continuation.
 */
class LoadMetaCoroutine(
    private val activity: VodDetailActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        when (kind) {
            7 -> activity.applyMeta(activity.metaRepo.fetch(activity.title))
        }
    }
}
