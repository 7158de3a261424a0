/*
 * Holds a week of fixtures grouped by day and parses it from a JSON document. isEmpty and
 * todayOrNext judge a day only by whether it has matches. A day that has a date and label but no
 * matches therefore counts as empty and is passed over.
 */
package com.nordadex.tv.model

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * Container for one week of sports fixtures. A week is empty when it has no
 * days or every day has no matches.
 *
 * [generatedAt] is epoch millis parsed from the source doc; it falls back to
 * the current time when missing or not positive.
 */
data class GamesWeek(
    val generatedAt: Long,
    val days: List<MatchDay>,
) : Serializable {
    val isEmpty: Boolean get() = days.isEmpty() || days.all { it.matches.isEmpty() }

    /** The first day that has at least one match, or null if none. */
    fun todayOrNext(): MatchDay? = days.firstOrNull { it.matches.isNotEmpty() }

    companion object {
        fun fromJson(json: String): GamesWeek? {
            // Any exception raised while parsing makes the whole result null rather than a partial
            // week. This includes malformed JSON and anything thrown inside Match.fromJson or
            // Match.parseIso.
            return try {
                val root = JSONObject(json)
                // A missing "days" key still yields a week rather than null. For example,
                // fromJson("{}") returns a week with no days, whose isEmpty is true.
                val daysArr = root.optJSONArray("days") ?: JSONArray()
                // Day entries that are not JSON objects are dropped, while days with no matches
                // are kept. Match entries that are not objects are likewise skipped.
                val days = (0 until daysArr.length()).mapNotNull { i ->
                    daysArr.optJSONObject(i)?.let { d ->
                        val arr = d.optJSONArray("matches") ?: JSONArray()
                        val date = d.optString("date")
                        val label = d.optString("label")
                        val matches = (0 until arr.length()).mapNotNull { j -> arr.optJSONObject(j)?.let(Match::fromJson) }
                        MatchDay(date, label, matches)
                    }
                }
                GamesWeek(
                    generatedAt = Match.parseIso(root.optString("generatedAt")).takeIf { it > 0L }
                        ?: System.currentTimeMillis(),
                    days = days,
                )
            } catch (_: Exception) { null }
        }
    }
}
