/*
 * Serializable banner value holding a title, an image string and an integer tag that defaults to
 * zero.
 */
package com.cyrifen.pandap2p.model

import java.io.Serializable

data class GameBanner(
    val title: String,
    val image: String,
    val tag: Int = 0,
) : Serializable
