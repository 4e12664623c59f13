/*
 * Serializable contact details whose fields default to null when missing from decoded input.
 */
package com.alvaria.player.data.provisioning

import kotlinx.serialization.Serializable

@Serializable
data class Contact(
    val name: String? = null,
    val email: String? = null,
    val whatsapp: String? = null,
)
