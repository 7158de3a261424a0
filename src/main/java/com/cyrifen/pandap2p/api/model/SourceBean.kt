package com.cyrifen.pandap2p.api.model

/** One stream of a channel: its address, a backup address and the stream's kind and bitrate. */
data class SourceBean(
    val id: Int = 0,
    val address: String? = null,
    val addressBackup: String? = null,
    val bType: Int = 0,
    val mediaType: String? = null,
    val kbps: Int = 0,
    val subTitle: String? = null,
)
