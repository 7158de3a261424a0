/*
 * Describes a tag whose name and description are VodNameBean values.
 */
package com.cyrifen.pandap2p.api.model

import com.google.gson.annotations.SerializedName

data class VodTagBean(
    @SerializedName("_id")
    val id: Int = 0,
    val name: VodNameBean? = null,
    val description: VodNameBean? = null,
    val url: String? = null,
    val type: Int = 0
)
