/*
 * Holds three optional image variants, each null when absent.
 */
package com.cyrifen.pandap2p.api.model

data class ImageBean(
    val big: String? = null,
    val small: String? = null,
    val full: String? = null,
)
