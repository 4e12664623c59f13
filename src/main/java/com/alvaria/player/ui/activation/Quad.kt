package com.alvaria.player.ui.activation

import androidx.compose.ui.graphics.vector.ImageVector
import com.alvaria.player.data.provisioning.Contact

/** Card de una tarjeta de contacto (icono, título, mensaje y acción). */
private data class Quad(
    val icon: ImageVector,
    val title: String,
    val message: String,
    val contact: Contact?, // null = sin contacto asociado
)
