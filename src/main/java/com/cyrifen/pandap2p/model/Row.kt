/*
 * A titled list of cards with an optional payload; cards and the loading flag can be reassigned.
 */
package com.cyrifen.pandap2p.model

data class Row(
    val id: String,
    val title: String,
    var cards: List<Card>,
    val payload: Any? = null,
    @Transient
    var loading: Boolean = false,
)
