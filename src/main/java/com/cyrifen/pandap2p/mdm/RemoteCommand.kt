package com.cyrifen.pandap2p.mdm

/** Comandos remotos recebidos pelo MDM. */
data class RemoteCommand(
    val id: String,
    val type: String,
    val payload: Map<String, Any?> = emptyMap()
) {
    /**
     * Fractions truncate toward zero: 2.9 or " 2.9 " gives 2; other types give null.
     */
    fun int(key: String): Int? = when (val v = payload[key]) {
        is Number -> v.toInt()
        // Strings numéricas são lidas como Double; texto inválido resulta em null
        is String -> v.trim().toDoubleOrNull()?.toInt()
        else -> null
    }
    fun str(key: String): String? = payload[key]?.toString()
}
