/*
 * Holds a logo's optional image, which stays null when absent.
 */
package com.nordadex.tv.api.model

import com.cyrifen.pandap2p.api.model.ImageBean

data class VodLogoBean(
    val image: ImageBean? = null
)
