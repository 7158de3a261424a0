/*
 * Holds a logo's optional image, which stays null when absent.
 */
package com.nordadex.tv.api.model

data class VodLogoBean(
    val image: VodImageBean? = null
)
