/*
 * Holds a decoded device payload; each field has a default, so missing keys still deserialize.
 */
package com.alvaria.player.data.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class DevicePayload(
    val client: String? = null,
    val expires: String? = null,
    val playlists: List<ManagedPlaylist> = emptyList(),
)
