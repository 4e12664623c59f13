package com.alvaria.player.data.provisioning

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The decrypted payload of one provisioning entry. [url] or
 * [server]/[username]/[password] are used depending on [type].
 * [epgUrl] is an optional guide URL.
 */
@Serializable
data class ManagedPlaylist(
    val name: String,
    val type: String,
    val url: String? = null,
    val server: String? = null,
    val username: String? = null,
    val password: String? = null,
    @SerialName("epg")
    val epgUrl: String? = null,
) {
    // Only name and type, so credentials stay out of logs.
    override fun toString(): String = "ManagedPlaylist(name=$name, type=$type)"
}
