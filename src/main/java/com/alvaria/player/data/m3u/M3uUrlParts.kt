/*
 * Holds a base URL with its username and password; toString masks the password as ***.
 */
package com.alvaria.player.data.m3u

data class M3uUrlParts(
    val baseUrl: String,
    val username: String,
    val password: String,
) {
    override fun toString(): String =
        "M3uUrlParts(baseUrl=$baseUrl, username=$username, password=***)"
}
