package com.alvaria.player.ui.design

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Callers share this single lambda instead of each creating a new one.
 */
object KitDefaults {
    // Row content that draws nothing
    val emptyRowContent: @Composable RowScope.() -> Unit = {}
}
