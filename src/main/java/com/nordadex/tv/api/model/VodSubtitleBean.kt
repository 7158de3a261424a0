/*
 * Describes one subtitle track: where to load it, its language and its label.
 */
package com.nordadex.tv.api.model

import com.google.gson.annotations.SerializedName

data class VodSubtitleBean(
    @SerializedName(value = "url", alternate = ["address", "src"]) val url: String? = null,
    @SerializedName(value = "lang", alternate = ["language"]) val lang: String? = null,
    @SerializedName(value = "label", alternate = ["name"]) val label: String? = null
)
