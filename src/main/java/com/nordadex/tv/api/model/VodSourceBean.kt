/*
 * Describes one playable source with its address, duration, subtitle text and subtitle tracks.
 */
package com.nordadex.tv.api.model

import com.google.gson.annotations.SerializedName

data class VodSourceBean(
    @SerializedName(value = "_id", alternate = ["id"]) val id: Long = 0,
    val address: String? = null,
    val duration: Long = 0,
    val subTitle: String? = null,
    val subtitles: List<VodSubtitleBean>? = null
)
