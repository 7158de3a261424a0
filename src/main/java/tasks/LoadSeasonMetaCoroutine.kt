package tasks

import com.nordadex.tv.VodDetailActivity
import com.nordadex.tv.model.VodMeta
import kotlin.coroutines.Continuation

/**
 * Loads the episodes of [season] of the series that [meta] describes and hands them to the detail
 * screen's episode adapter, by episode number, for the episode info shown on focus. [completion] and
 * [kind] are not used: launch supplies the continuation.
 */
class LoadSeasonMetaCoroutine(
    private val activity: VodDetailActivity,
    private val meta: VodMeta,
    private val season: Int,
    completion: Continuation<*>?,
    kind: Int,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        val episodes = activity.metaRepo.seasonEpisodes(meta.tmdbId, season)
        activity.episodeAdapter.episodeMetas = episodes.associateBy { it.number }
        activity.episodeAdapter.notifyDataSetChanged()
    }
}
