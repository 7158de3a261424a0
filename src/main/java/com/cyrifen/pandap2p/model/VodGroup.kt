/*
 * Serializable named group holding an ordered list of VodTag entries.
 */
package com.cyrifen.pandap2p.model

import java.io.Serializable

data class VodGroup(
    val id: Int,
    val name: String,
    val tags: List<VodTag>,
) : Serializable
