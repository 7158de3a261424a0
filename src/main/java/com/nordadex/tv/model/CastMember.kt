/*
 * Serializable value pairing a cast member's name with the character played and a photo string.
 */
package com.nordadex.tv.model

import java.io.Serializable

data class CastMember(
    val name: String,
    val character: String,
    val photo: String
) : Serializable
