/*
 * Carries one remote command with an untyped payload, plus helpers that coerce payload values to
 * String or Int.
 */
package com.nordadex.tv.mdm

data class RemoteCommand(
    val id: String,
    val type: String,
    val payload: Map<String, Any?> = emptyMap(),
) {
    /**
     * A missing key and a null value both give null; any other value is turned into text with
     * toString.
     */
    fun str(key: String): String? = payload[key]?.toString()

    // Numbers are truncated to Int; numeric strings are trimmed and parsed as Double first.
    fun int(key: String): Int? {
        val v = payload[key]
        // For example, " 7.9 " gives 7, while a Boolean or a list gives null.
        return when (v) {
            is Number -> v.toInt()
            is String -> v.trim().toDoubleOrNull()?.toInt()
            else -> null
        }
    }
}
