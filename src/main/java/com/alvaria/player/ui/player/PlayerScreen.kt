package com.alvaria.player.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Libellés des boutons du lecteur. */
private val retryLabel: @Composable RowScope.() -> Unit = { Text("Réessayer") }
/**
 * The RowScope receiver matches a Material Button's content slot, so these plug straight in.
 */
private val closeLabel: @Composable RowScope.() -> Unit = { Text("Fermer") }
