package app.repo

import com.cyrifen.pandap2p.model.VodGroup
import com.cyrifen.pandap2p.model.VodTag
import com.cyrifen.pandap2p.model.VodTitle
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import session.Session

// Instance forms of the repositories' suspend methods, which Java declares static.

/** Downloads the channel list of the signed-in session; null on success, else the error message. */
suspend fun ChannelRepository.refresh(): String? = fetchChannels(Session.get(activity).auth.value?.service?.chUrl)

/** Loads the channels of the cached channels.json, if any and readable. */
fun ChannelRepository.load() {
    runCatching { if (cacheFile.exists()) loadFromCache(cacheFile.readText()) }
}

/** Loads the guide of the cached epg.json, if any and readable. */
fun EpgRepository.load() {
    runCatching { if (cacheFile.exists()) parseEpgJson(cacheFile.readText()) }
}

suspend fun VodRepository.fetchTags(): List<VodGroup>? =
    suspendCoroutineUninterceptedOrReturn { VodRepository.fetchTags(this, it) }

suspend fun VodRepository.fetchTitles(tag: VodTag): List<VodTitle>? =
    suspendCoroutineUninterceptedOrReturn { VodRepository.fetchTitles(this, tag, it) }

/** The titles of the tag with [tagId] in the catalogue; empty when there is none. */
suspend fun VodRepository.titlesForTag(tagId: Int): List<VodTitle> {
    val tag = fetchTags().orEmpty().flatMap { it.tags }.firstOrNull { it.id == tagId } ?: return emptyList()
    return fetchTitles(tag).orEmpty()
}
