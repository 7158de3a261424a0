/*
 * Models a live channel with its stream sources and guide text, and it is Serializable. The first
 * source gives the primary stream URL. Candidate addresses flatten every source and its backup
 * into address-and-label pairs, in source order.
 */
package com.cyrifen.pandap2p.model

import java.io.Serializable

// ─────────────────────────────────────────────────────────────
//  DATA MODELS
// ─────────────────────────────────────────────────────────────

data class Channel(
    val id: String,
    val chid: Int = 0,
    val number: Int,
    val name: String,
    val category: String,
    val logoUrl: String? = null,
    val sources: List<StreamSource> = emptyList(),
    val epgTitle: String = "Transmissão ao vivo",
    val epgNext: String = "",
    val epgProgress: Int = 0,
    val resolution: String = "HD",
    var isFavorite: Boolean = false
) : Serializable {

    /**
     * Empty when there are no sources.
     */
    val streamUrl: String get() = sources.firstOrNull()?.address ?: ""

    fun getCandidateAddresses(): List<Pair<String, String>> {
        val candidates = mutableListOf<Pair<String, String>>()
        sources.forEach { s ->
            candidates.add(Pair(s.address, s.protocolLabel))
            s.backupAddress?.let {
                // Backups that start with "http", in any case, are labelled HTTP, and all others
                // P2P.
                val label = if (it.startsWith("http", true)) "HTTP (backup)" else "P2P (backup)"
                candidates.add(Pair(it, label))
            }
        }
        return candidates
    }

}
