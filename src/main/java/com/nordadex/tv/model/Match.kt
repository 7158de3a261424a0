/*
 * Holds one fixture decoded from JSON and turns its score, status and kickoff time into display
 * text. fromJson rejects objects without an id, reads every other field with a JSON default,
 * converts the date string to epoch millis through parseIso and builds both sides through team.
 * The display helpers branch on state. scoreOrTime shows the score only after the match has left
 * "pre" and both sides carry a score; otherwise it shows the local kickoff hour.
 */
package com.nordadex.tv.model

import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class Match(
    val id: String,
    val league: String,
    val leagueName: String,
    val leagueShort: String,
    val leagueLogo: String,
    val time: Long,        // epoch millis
    val state: String,     // pre | in | post
    val completed: Boolean,
    val clock: String,
    val detail: String,
    val home: Team,
    val away: Team,
    val venue: String,
    val city: String,
    val round: String,
    val headline: String,
) : Serializable {

    val isLive: Boolean get() = state == "in"
    val isOver: Boolean get() = state == "post"
    val hasScore: Boolean get() = state != "pre" && home.score != null && away.score != null

    val title: String get() = "${home.name} x ${away.name}"

    fun scoreOrTime(): String =
        if (hasScore) "${home.score} - ${away.score}" else timeText()

    fun statusText(): String =
        when {
            // The suffix is detail when detail is non-blank, otherwise clock. For example, a blank
            // detail with clock "67'" gives "AO VIVO 67'".
            isLive -> "AO VIVO ${detail.ifBlank { clock }.let { if (it.isNotBlank() && it != clock) it else clock }}"
            isOver -> if (detail.isBlank()) "Encerrado" else detail
            else -> timeText()
        }

    fun timeText(): String {
        return hourFmt.format(Date(time))
    }

    companion object {
        /**
         * hourFmt uses the device's default locale and time zone, so timeText shows kickoff in
         * local time. The ISO formatters are pinned to UTC and Locale.US, so parsing does not
         * depend on device settings.
         */
        private val hourFmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        private val isoFmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        private val isoFmtSec = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /**
         * "yyyy-MM-dd'T'HH:mm'Z'" yields strings of exactly 17 characters, so any longer input is
         * parsed with the seconds pattern. A failed parse or a null result returns 0L.
         */
        fun parseIso(s: String): Long {
            return try {
                (if (s.length > 17) isoFmtSec else isoFmt).parse(s)?.time ?: 0L
            } catch (_: Exception) {
                0L
            }
        }

        private fun team(j: JSONObject?): Team {
            // A missing team object becomes a blank team with a null score, so hasScore is false
            // for the match.
            j ?: return Team("", "", "", "", "", null, "", "", false)
            // The score stays null only when the key is absent or holds JSON null. This lets
            // hasScore tell a missing score apart from a real 0.
            return Team(
                id = j.optString("id"),
                name = j.optString("name"),
                short = j.optString("short"),
                abbr = j.optString("abbr"),
                logo = j.optString("logo"),
                score = if (j.isNull("score")) null else j.optInt("score"),
                form = j.optString("form"),
                record = j.optString("record"),
                winner = j.optBoolean("winner", false),
            )
        }

        fun fromJson(o: JSONObject): Match? {
            val id = o.optString("id")
            // An object with a missing or blank id is dropped, and the caller receives null.
            if (id.isBlank()) return null
            return Match(
                id = id,
                league = o.optString("league"),
                leagueName = o.optString("leagueName"),
                leagueShort = o.optString("leagueShort"),
                leagueLogo = o.optString("leagueLogo"),
                time = parseIso(o.optString("date")),
                state = o.optString("state", "pre"),
                completed = o.optBoolean("completed", false),
                clock = o.optString("clock"),
                detail = o.optString("detail"),
                home = team(o.optJSONObject("home")),
                away = team(o.optJSONObject("away")),
                venue = o.optString("venue"),
                city = o.optString("city"),
                round = o.optString("round"),
                headline = o.optString("headline"),
            )
        }
    }
}
