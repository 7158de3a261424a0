package com.nordadex.tv.model

import com.cyrifen.pandap2p.model.VodTag
import java.io.Serializable

/** Grupo VOD (categoria). */
data class VodGroup(
    val id: Int,
    val name: String,
    val tags: List<VodTag>
) : Serializable
