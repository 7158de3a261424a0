package com.cyrifen.pandap2p.api.model

import java.io.Serializable

/** The account in a login reply. */
data class UserInfo(
    val userId: Long? = null,
    val userName: String? = null,
    val endTimeMillis: Long? = null,
) : Serializable
