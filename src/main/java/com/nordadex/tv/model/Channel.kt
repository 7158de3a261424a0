/*
 * Describes one channel and its ordered list of stream sources, and derives playback addresses
 * from that list. getStreamUrl looks only at the first source's primary address.
 * getCandidateAddresses flattens every source into address and label pairs, keeping the source
 * order. isFavorite is the only mutable field, so it can change on an instance that is shared.
 */
package com.nordadex.tv.model

import java.io.Serializable

/**
 * A single TV channel.
 *
 *  - [logoUrl]: optional channel logo.
 *  - [getStreamUrl]: the primary address (`sources.first().address`), or "" when there are no sources.
 *  - [getCandidateAddresses]: every candidate URL across ALL sources, primary plus
 *    backup, each paired with its protocol label.
 */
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
    var isFavorite: Boolean = false,
) : Serializable {
    /**
     * Pairs come out in source order, each primary followed directly by its backup, so two sources
     * that both have backups give four pairs. Duplicate addresses are kept, and an empty sources
     * list gives an empty list.
     */
    fun getCandidateAddresses(): List<Pair<String, String>> {
        val originalAddresses = mutableListOf<Pair<String, String>>()
        sources.forEachIndexed { _, src ->
            val list = mutableListOf<Pair<String, String>>()
            list.add(Pair(src.address, src.protocolLabel))
            if (src.backupAddress != null) {
                val backupLabel = if (src.backupAddress.startsWith("http", ignoreCase = true)) "HTTP (backup)" else "P2P (backup)"
                list.add(Pair(src.backupAddress, backupLabel))
            }
            originalAddresses.addAll(list)
        }
        return originalAddresses
    }

    fun getStreamUrl(): String = sources.firstOrNull()?.address ?: ""
}
