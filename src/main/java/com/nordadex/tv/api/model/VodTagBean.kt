/*
 * Describes a tag with wrapped name and description, a link and a numeric type.
 */
package com.nordadex.tv.api.model

import com.google.gson.annotations.SerializedName

data class VodTagBean(
    @SerializedName("_id") val id: Int = 0,
    val name: VodNameBean? = null,
    val description: VodNameBean? = null,
    val url: String? = null,
    val type: Int = 0
)
