/*
 * Holds one playable episode with its address, subtitles, duration and optional season and episode
 * numbers.
 */
package com.nordadex.tv.model

import java.io.Serializable

/**
 * Zero season and episode mean unnumbered, but either one alone is enough: season 0, episode 3
 * gives "T00 E03".
 */
data class VodEpisode(
    val id: Long,
    val address: String,
    val label: String,
    val season: Int = 0,
    val episode: Int = 0,
    val durationSec: Long = 0,
    val subtitles: List<VodSubtitle> = emptyList()
) : Serializable {
    /** Rótulo curto (ex.: “T01 E03”); sem temporada/episódio usa o rótulo ou "Assistir". */
    fun getShortLabel(): String =
        if (season > 0 || episode > 0) "T%02d E%02d".format(season, episode)
        else label.ifBlank { "Assistir" }
}
