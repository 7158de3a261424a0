/*
 * Carries four optional session values, read from snake_case JSON keys via Gson.
 */
package com.cyrifen.pandap2p.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable for Java serialization; every field defaults to null.
 */
data class KeysInfo(
    @SerializedName("peer_id") val peerId: String? = null,
    @SerializedName("session_key") val sessionKey: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("token") val token: String? = null,
) : Serializable
