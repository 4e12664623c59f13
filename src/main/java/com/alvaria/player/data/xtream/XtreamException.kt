package com.alvaria.player.data.xtream

/** Error de acceso al servidor Xtream. Tipado para distinguir credenciales de red/HTTP. */
class XtreamException(
    val reason: Reason,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause) {
    /**
     * Adding a value breaks any exhaustive when over Reason.
     */
    enum class Reason { AUTH_FAILED, ACCOUNT_INACTIVE, HTTP, NETWORK, INVALID_RESPONSE }
}
