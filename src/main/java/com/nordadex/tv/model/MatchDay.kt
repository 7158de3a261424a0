/*
 * Groups one day's matches under a date and a display label.
 */
package com.nordadex.tv.model

import java.io.Serializable

data class MatchDay(
    val date: String,
    val label: String,
    val matches: List<Match>,
) : Serializable
