/*
 * Holds one side of a match with its score, form and record.
 */
package com.nordadex.tv.model

import java.io.Serializable

data class Team(
    val id: String,
    val name: String,
    val short: String,
    val abbr: String,
    val logo: String,
    val score: Int?,
    val form: String,
    val record: String,
    val winner: Boolean,
) : Serializable {
    val recordText: String
        get() {
            val p = record.split("-")
            // A record with three dash-separated parts, such as "10-4-2", becomes "10V 4E 2D". Any
            // other shape is returned unchanged.
            return if (p.size == 3) "${p[0]}V ${p[1]}E ${p[2]}D" else record
        }
}
