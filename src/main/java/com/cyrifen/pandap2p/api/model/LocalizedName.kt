/*
 * Holds one name in several language variants.
 */
package com.cyrifen.pandap2p.api.model

data class LocalizedName(
    val init: String? = null,
    val en: String? = null,
    val pt: String? = null,
    val es: String? = null,
    val zh: String? = null,
) {
    /**
     * Order is pt, init, en, es, zh; null if all are blank.
     */
    fun best(): String? = listOf(pt, init, en, es, zh).firstOrNull { !it.isNullOrBlank() }
}
