/*
 * Immutable value for one support message; the channel and admin fields may be null, but the text
 * and timestamp may not.
 */
package com.nordadex.tv.mdm

import java.util.Date

data class SupportMessage(
    val id: Long,
    val direction: String,
    val kind: String,
    val text: String,
    val channelChid: Int?,
    val channelName: String?,
    val adminName: String?,
    val createdAt: Date,
)
