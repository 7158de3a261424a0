/*
 * Wraps one text value read from either the "Init" or "init" key.
 */
package com.nordadex.tv.api.model

import com.google.gson.annotations.SerializedName

data class VodNameBean(
    @SerializedName(value = "Init", alternate = ["init"]) val init: String? = null
)
