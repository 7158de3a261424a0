package com.cyrifen.pandap2p.model

import java.io.Serializable

data class StreamSource(
    val id: Int = 0,
    val address: String,
    val backupAddress: String? = null,
    val bType: Int = 0,
    val mediaType: String? = null,
    val kbps: Int = 0,
    val label: String? = null,
) : Serializable {

    val isDirectHttp: Boolean
        get() = address.startsWith("http://", true) || address.startsWith("https://", true)

    /**
     * Any address without an http or https scheme counts as P2P, even an empty one.
     */
    val isP2P: Boolean
        get() = !isDirectHttp

    val protocolLabel: String
        get() = when {
            address.startsWith("tvbus://", true) -> "P2P"
            address.startsWith("p2p://", true) -> "P2P"
            isDirectHttp && address.endsWith(".m3u8", true) -> "HLS"
            isDirectHttp && address.endsWith(".mpd", true) -> "DASH"
            isDirectHttp -> "HTTP"
            else -> "P2P"
        }
}
