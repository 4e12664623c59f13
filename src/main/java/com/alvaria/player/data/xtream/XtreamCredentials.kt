/*
 * Stores Xtream login data, normalizing the server URL once at construction, masking the password
 * in toString, and comparing all three fields for equality and hashing.
 */
package com.alvaria.player.data.xtream

/**
 * Credenciales Xtream. [server] se normaliza SIN trailing slash ni
 * `/player_api.php`. Se redacta en toString() para que nunca se filtre.
 */
class XtreamCredentials(server: String, val username: String, val password: String) {
    /**
     * The normalized value is what equals and hashCode see, so differently written addresses for
     * one server compare equal.
     */
    val server: String = normalizeServer(server)

    override fun toString(): String = "XtreamCredentials(server=$server, username=$username, password=***)"

    override fun equals(other: Any?): Boolean = other is XtreamCredentials &&
        other.server == server && other.username == username && other.password == password

    override fun hashCode(): Int = 31 * (31 * server.hashCode() + username.hashCode()) + password.hashCode()

    companion object {
        fun normalizeServer(raw: String): String {
            var s = raw.trim()
            if (!s.contains("://")) s = "https://$s"
            s = s.substringBefore("?")
            s = s.removeSuffix("/")
            s = s.removeSuffix("/player_api.php")
            s = s.removeSuffix("/get.php")
            // Catches a slash left before a stripped endpoint, such as "host//get.php".
            return s.removeSuffix("/")
        }
    }
}
