/*
 * Sealed set of card variants, each wrapping one model value, so a when over Card can be
 * exhaustive.
 */
package com.nordadex.tv.model

import com.cyrifen.pandap2p.model.VodTitle

sealed class Card {
    data class Action(val id: String, val label: String, val icon: String) : Card()
    /**
     * Fully qualified because this nested class is itself named Match.
     */
    data class Match(val match: com.nordadex.tv.model.Match) : Card()
    data class Chan(val channel: Channel) : Card()
    data class Game(val banner: GameBanner) : Card()
    data class Vod(val title: VodTitle) : Card()
}
