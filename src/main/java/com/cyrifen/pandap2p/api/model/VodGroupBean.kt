package com.cyrifen.pandap2p.api.model

/** A group of VOD lists in the vod_tag_url reply, e.g. "Filmes" with its tags. */
data class VodGroupBean(
    val groupId: Int = 0,
    val groupName: String? = null,
    val items: List<VodTagBean>? = null,
)
