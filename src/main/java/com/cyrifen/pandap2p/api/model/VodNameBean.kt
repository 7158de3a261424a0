/*
 * Holds one text value; Gson reads it from key Init or init.
 */
package com.cyrifen.pandap2p.api.model

import com.google.gson.annotations.SerializedName

data class VodNameBean(
    @SerializedName(value = "Init", alternate = ["init"])
    val init: String? = null
)
