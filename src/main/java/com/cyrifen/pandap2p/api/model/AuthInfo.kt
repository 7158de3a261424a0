/*
 * Models an authentication response; the default code of -1000 counts as failure, and only a code
 * of 0 marks success.
 */
package com.cyrifen.pandap2p.api.model

import java.io.Serializable

/**
 * Resposta de autenticação; code == 0 indica sucesso.
 */
data class AuthInfo(
    val code: Int = -1000,
    val result: String? = null,
    val message: String? = null,
    val service: ServiceInfo? = null,
    val keys: KeysInfo? = null,
    val user: UserInfo? = null
) : Serializable {
    val isSuccess: Boolean get() = code == 0
    /**
     * Uses message first, then result; if both are null it falls back to text containing the code,
     * e.g. code 5 gives "Erro de autenticação (código 5)".
     */
    val errorMessage: String get() = message ?: result ?: "Erro de autenticação (código $code)"
}
