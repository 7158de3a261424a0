/*
 * Holds one serializable VOD catalog title and its episodes, and derives sorted seasons, a display
 * label and a smaller poster URL from them.
 */
package com.cyrifen.pandap2p.model

import java.io.Serializable

/**
 * Representa um título (filme ou série) no catálogo VOD.
 */
data class VodTitle(
    val chid: Int,
    val name: String,
    val year: String = "",
    val description: String = "",
    val poster: String = "",
    val backdrop: String = "",
    val isSeries: Boolean = false,
    val episodes: List<VodEpisode> = emptyList()
) : Serializable {

    /** Temporadas disponíveis ordenadas, sem duplicatas. */
    fun getSeasons(): List<Int> =
        episodes.map { it.season }.distinct().sorted()

    val metaLabel: String get() = buildString {
        append(if (isSeries) "Série" else "Filme")
        if (!year.isBlank()) append(" · $year")
        if (isSeries) {
            // Seasons numbered 0 or below are not counted, so seasons [0, 1, 2] give "2
            // temporadas".
            val s = getSeasons().count { it > 0 }
            if (s > 0) append(" · $s temporada${if (s == 1) "" else "s"}")
            append(" · ${episodes.size} episódio${if (episodes.size == 1) "" else "s"}")
        }
    }

    /**
     * Replaces every "/w780/" in the poster URL with "/w342/"; a URL without it is returned
     * unchanged.
     */
    val posterSmall: String get() = poster.replace("/w780/", "/w342/")
}
