/*
 * Carries movie or series metadata that fromJson builds from a JSON object and toJson writes back
 * under the same keys. The display helpers build Portuguese UI text. runtimeText formats minutes,
 * infoLine joins the non-empty facts with middle dots, and castLine lists the first actors.
 */
package com.nordadex.tv.model

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/** Metadados TMDB de um filme/série. */
data class VodMeta(
    val tmdbId: Int,
    val type: String,                 // "movie" | "tv"
    val title: String,
    val originalTitle: String,
    val overview: String,
    val tagline: String,
    val poster: String,
    val backdrop: String,
    val logo: String,
    val genres: List<String>,
    val runtime: Int,
    val rating: Double,
    val votes: Int,
    val year: String,
    val certification: String,
    val cast: List<CastMember>,
    val directors: List<String>,
    val seasons: Int,
    val episodesCount: Int
) : Serializable {
    /**
     * Any type other than exactly "tv", including an empty string, counts as a movie.
     */
    val isSeries: Boolean get() = type == "tv"

    /**
     * Returns null for a zero or negative runtime so the info line leaves it out. For example, 150
     * gives "2h 30min", 120 gives "2h" and 45 gives "45 min".
     */
    fun runtimeText(): String? {
        if (runtime <= 0) return null
        val h = runtime / 60
        val m = runtime % 60
        return when {
            h > 0 && m > 0 -> "${h}h ${m}min"
            h > 0 -> "${h}h"
            else -> "$m min"
        }
    }

    /** Linha de info: "2023 · Drama, Ação · 2h 30min · ★ 7,6 · 18". */
    fun infoLine(includeType: Boolean = false): String {
        val parts = mutableListOf<String>()
        if (includeType) parts += if (isSeries) "Série" else "Filme"
        if (year.isNotBlank()) parts += year
        // At most three genres appear, joined by commas inside one dot-separated part.
        if (genres.isNotEmpty()) parts += genres.take(3).joinToString(", ")
        runtimeText()?.let { parts += it }
        // Seasons appear only for series with a positive count, and the wording is singular for
        // exactly one.
        if (isSeries && seasons > 0) parts += if (seasons == 1) "1 temporada" else "$seasons temporadas"
        // The comma is forced by replacing the dot, so 7.64 renders as "★ 7,6".
        if (rating > 0) parts += "★ " + String.format("%.1f", rating).replace('.', ',')
        if (certification.isNotBlank()) parts += certification
        return parts.joinToString(" · ")
    }

    /** Elenco: "Ator 1, Ator 2" (até `max` nomes). */
    fun castLine(max: Int = 5): String =
        cast.take(max).joinToString(", ") { it.name }

    /** Reconstrói o objeto JSON no mesmo formato lido por fromJson. */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", tmdbId)
        put("type", type)
        put("title", title)
        put("original_title", originalTitle)
        put("overview", overview)
        put("tagline", tagline)
        put("poster", poster)
        put("backdrop", backdrop)
        put("logo", logo)
        put("genres", JSONArray(genres))
        put("runtime", runtime)
        put("rating", rating)
        put("votes", votes)
        put("year", year)
        put("certification", certification)
        // Cast entries are written as objects with name, character and photo, which is the shape
        // fromJson reads back.
        put("cast", JSONArray(cast.map {
            JSONObject().put("name", it.name).put("character", it.character).put("photo", it.photo)
        }))
        put("directors", JSONArray(directors))
        put("seasons", seasons)
        // episodesCount is stored under the key "episodes", matching fromJson.
        put("episodes", episodesCount)
    }

    companion object {
        fun fromJson(o: JSONObject?): VodMeta? {
            o ?: return null
            val id = o.optInt("id", 0)
            // A missing, zero or negative id rejects the whole object and returns null instead of
            // a partial record.
            if (id <= 0) return null
            // Collects the non-blank strings under an array key. A missing array yields an empty
            // list, and blank entries are dropped, so a later toJson omits them.
            fun strings(key: String): List<String> = buildList {
                val array = o.optJSONArray(key) ?: return@buildList
                for (i in 0 until array.length()) array.optString(i).takeIf { it.isNotBlank() }?.let { add(it) }
            }

            val cast = o.optJSONArray("cast")?.let { arr ->
                buildList {
                    for (j in 0 until arr.length()) {
                        // Entries in the cast array that are not objects are skipped rather than
                        // failing the parse.
                        val c = arr.optJSONObject(j) ?: continue
                        add(CastMember(c.optString("name"), c.optString("character"), c.optString("photo")))
                    }
                }
            } ?: emptyList()

            // Missing keys fall back to empty strings, zero numbers and the type "movie".
            return VodMeta(
                tmdbId = id,
                type = o.optString("type", "movie"),
                title = o.optString("title"),
                originalTitle = o.optString("original_title"),
                overview = o.optString("overview"),
                tagline = o.optString("tagline"),
                poster = o.optString("poster"),
                backdrop = o.optString("backdrop"),
                logo = o.optString("logo"),
                genres = strings("genres"),
                runtime = o.optInt("runtime", 0),
                rating = o.optDouble("rating", 0.0),
                votes = o.optInt("votes", 0),
                year = o.optString("year"),
                certification = o.optString("certification"),
                cast = cast,
                directors = strings("directors"),
                seasons = o.optInt("seasons", 0),
                episodesCount = o.optInt("episodes", 0)
            )
        }
    }
}
