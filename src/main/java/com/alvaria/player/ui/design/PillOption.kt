/*
 * Holds a pill choice's text label and an optional icon.
 */
package com.alvaria.player.ui.design

import androidx.compose.ui.graphics.vector.ImageVector

data class PillOption(val label: String, val icon: ImageVector? = null)
