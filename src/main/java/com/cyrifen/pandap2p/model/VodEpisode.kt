/*
 * Serializable episode entry whose short label prefers season and episode numbers over the
 * free-text label.
 */
package com.cyrifen.pandap2p.model

import java.io.Serializable

data class VodEpisode(
    val id: Long,
    val address: String,
    val label: String,
    val season: Int = 0,
    val episode: Int = 0,
    val durationSec: Long = 0,
) : Serializable {
    val shortLabel: String
        get() {
            // Either number above zero is enough: season 0, episode 3 gives T00 E03.
            if (season > 0 || episode > 0) return "T%02d E%02d".format(season, episode)
            return if (label.isBlank()) "Assistir" else label
        }
}
