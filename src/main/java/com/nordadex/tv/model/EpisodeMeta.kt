/*
 * Holds one episode's metadata and decodes a JSON array of episodes into a list of them. Short
 * keys map onto the fields: "n" becomes number and "air" becomes airDate. Every field falls back
 * to a default when its key is absent.
 */
package com.nordadex.tv.model

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * Metadata for ONE episode of a season.
 *
 * Missing fields are never null: `JSONObject.optInt`/`optDouble`/`optString`
 * fall back to 0, 0.0 and "" respectively.
 */
data class EpisodeMeta(
    val number: Int,      // episode number within the season
    val name: String,
    val overview: String,
    val still: String,    // "" when absent
    val runtime: Int,     // 0 when absent
    val airDate: String,  // "" when absent
    val rating: Double,   // 0.0 when absent
) : Serializable {
    companion object {
        /** Decodes an `episodes` JSONArray into a list, skipping any entry that
         *  is not a JSON object. A null array yields an empty list. */
        fun listFromJson(arr: JSONArray?): List<EpisodeMeta> {
            if (arr == null) return emptyList()
            val out = ArrayList<EpisodeMeta>()
            // Output order follows array order. For an array such as [{"n":1}, 5, {"n":2}], the
            // middle entry is skipped and two episodes result.
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // A missing or non-numeric "n" becomes 0, so several episodes can share number 0.
                out.add(EpisodeMeta(
                    number = o.optInt("n", 0),
                    name = o.optString("name"),
                    overview = o.optString("overview"),
                    still = o.optString("still"),
                    runtime = o.optInt("runtime", 0),
                    airDate = o.optString("air"),
                    rating = o.optDouble("rating", 0.0),
                ))
            }
            // The list is neither sorted by number nor checked for duplicate numbers.
            return out
        }
    }
}
