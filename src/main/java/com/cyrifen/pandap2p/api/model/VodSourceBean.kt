/*
 * Describes one source entry with id, address, duration and optional subtitle.
 */
package com.cyrifen.pandap2p.api.model

import com.google.gson.annotations.SerializedName

data class VodSourceBean(
    @SerializedName(value = "_id", alternate = ["id"])
    val id: Long = 0L,
    val address: String? = null,
    val duration: Long = 0L,
    val subTitle: String? = null
)
