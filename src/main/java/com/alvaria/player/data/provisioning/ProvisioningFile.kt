package com.alvaria.player.data.provisioning

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The remote file's top level; [devices] holds the encrypted per-device entries. */
@Serializable
data class ProvisioningFile(
    val version: Int = 1,
    val contact: Contact? = null,
    val message: String? = null,
    @SerialName("next_url") val nextUrl: String? = null,
    val devices: Map<String, EncryptedEntry> = emptyMap(),
)
