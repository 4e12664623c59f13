package com.alvaria.player.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * route is typed Any so any route object fits, with no compile-time check.
 */
private data class TopLevel(val route: Any, val label: String, val icon: ImageVector)
