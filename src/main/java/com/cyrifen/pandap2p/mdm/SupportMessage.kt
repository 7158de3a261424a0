package com.cyrifen.pandap2p.mdm

import java.util.Date

/** Mensagem do chat de suporte. */
data class SupportMessage(
    val id: Long,
    val direction: String,
    val kind: String,
    val text: String,
    val channelChid: Int?,
    val channelName: String?,
    val adminName: String?,
    val createdAt: Date
)
