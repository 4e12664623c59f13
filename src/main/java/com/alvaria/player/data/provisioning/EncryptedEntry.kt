/*
 * Pairs an iv with data; both fields are required to deserialize.
 */
package com.alvaria.player.data.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedEntry(val iv: String, val data: String)
