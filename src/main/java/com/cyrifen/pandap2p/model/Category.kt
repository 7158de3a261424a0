/*
 * Category id and display name, with a default television emoji icon.
 */
package com.cyrifen.pandap2p.model

data class Category(
    val id: String,
    val name: String,
    val iconEmoji: String = "📺"
)
