/*
 * Closed set of card kinds wrapping a channel, VOD title, game banner, or labelled action.
 */
package com.cyrifen.pandap2p.model

// Sealed class for type-safe card variants
sealed class Card {
    data class Chan(val channel: Channel) : Card()
    data class Vod(val title: VodTitle) : Card()
    data class Game(val banner: GameBanner) : Card()
    data class Action(val id: String, val label: String, val icon: String) : Card()
}
