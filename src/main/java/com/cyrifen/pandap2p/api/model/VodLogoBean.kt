/*
 * Holds an optional image for a logo; null when absent.
 */
package com.cyrifen.pandap2p.api.model

data class VodLogoBean(
    val image: ImageBean? = null
)
