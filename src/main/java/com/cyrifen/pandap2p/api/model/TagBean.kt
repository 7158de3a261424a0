package com.cyrifen.pandap2p.api.model

/** A channel tag; it becomes a category of the guide. */
data class TagBean(
    val id: Int = 0,
    val name: LocalizedName? = null,
) {
    val displayName: String get() = name?.best() ?: ""
}
