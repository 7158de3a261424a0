package com.nordadex.tv.model

import java.io.Serializable

/** One promo card: a title, an image and a numeric tag. */
data class GameBanner(
    val title: String,
    val image: String,
    val tag: Int = 0,
) : Serializable
