/*
 * "Onde assistir": the channels whose guide airs a match, found by crossing the match with the
 * EPG of each channel in the channel list.
 */
package data

import app.repo.ChannelRepository
import app.repo.EpgRepository
import com.cyrifen.pandap2p.model.Channel
import com.nordadex.tv.model.Match
import com.nordadex.tv.model.Team
import java.text.Normalizer
import kotlin.math.abs

/** The guide programme that airs a match: its start (epoch ms) and its name. */
data class WatchEntry(val time: Long, val label: String)

object WatchResolver {
    /** How far from kick-off a programme may start and still be the match. */
    private const val NEAR_MS = 60 * 60_000L

    /**
     * In channel-list order, each channel with a programme starting within an hour of kick-off
     * whose name holds both teams (their name or short name, ignoring case and accents), e.g.
     * "Futebol: Panda FC x Bambu EC" for Panda FC against Bambu EC.
     */
    fun resolve(match: Match, channels: ChannelRepository, epg: EpgRepository): List<Pair<Channel, WatchEntry>> {
        val home = names(match.home)
        val away = names(match.away)
        if (home.isEmpty() || away.isEmpty()) return emptyList()
        return channels.channelsFlow.value.mapNotNull { channel ->
            val programs = synchronized(epg.programsByChannel) { epg.programsByChannel[channel.chid] }
            programs?.firstOrNull { p ->
                val name = plain(p.name)
                abs(p.startTime - match.time) <= NEAR_MS && home.any { it in name } && away.any { it in name }
            }?.let { channel to WatchEntry(it.startTime, it.name) }
        }
    }

    private fun names(team: Team): List<String> = listOf(team.name, team.short).map(::plain).filter { it.isNotBlank() }

    private fun plain(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase().trim()
}
