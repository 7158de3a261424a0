/*
 * Category value whose icon emoji falls back to a default when the constructor omits it.
 */
package com.nordadex.tv.model

data class Category(
    val id: String,
    val name: String,
    val iconEmoji: String = "📺"
)
