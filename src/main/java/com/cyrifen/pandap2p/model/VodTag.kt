/*
 * Serializable tag holding an id, a name, a url and a free-text kind string.
 */
package com.cyrifen.pandap2p.model

import java.io.Serializable

data class VodTag(
    val id: Int,
    val name: String,
    val url: String,
    val kind: String,
) : Serializable
