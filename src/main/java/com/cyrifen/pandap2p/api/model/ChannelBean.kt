package com.cyrifen.pandap2p.api.model

import com.google.gson.annotations.SerializedName

/**
 * ChannelBean — estrutura do canal retornada pela API.
 */
data class ChannelBean(
    val chid: Int = 0,
    val id: String? = null,
    val name: LocalizedName? = null,
    val logo: LogoBean? = null,
    @SerializedName("image_logo") val imageLogo: String? = null,
    @SerializedName("image_backdrop") val imageBackdrop: String? = null,
    val level: Int = 0,
    val sid: Int = 0,
    val type: Int = 0,
    val sources: List<SourceBean>? = null,
    val tags: List<TagBean>? = null,
    val description: String? = null,
    val year: Int = 0,
    val rating: Float = 0f,
    val hasPlayBack: Boolean = false,
    val epgSameAs: Int = 0
) {
    /** Nome para exibição na UI */
    val displayName: String get() {
        // The localized name wins whenever best() returns non-null, even if id is set.
        val localizedBest = name?.best()
        if (localizedBest != null) return localizedBest
        // With neither name nor id, chid labels the channel, e.g. "Canal 0" when chid keeps its
        // default.
        return id ?: "Canal $chid"
    }

    /** URL da logo: small, depois big, depois full, senão imageLogo */
    val logoUrl: String? get() =
        logo?.image?.small
            ?: logo?.image?.big
            ?: logo?.image?.full
            ?: imageLogo

    /** Primeira tag do canal, se houver */
    val primaryTag: TagBean? get() = tags?.firstOrNull()
}
