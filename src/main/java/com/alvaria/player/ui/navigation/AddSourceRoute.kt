package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation destination; omitting editId opens the screen in add mode.
 */
@Serializable
data class AddSourceRoute(
    /** ID of the source being edited, or -1 to add a new source. */
    val editId: Long = -1L
)
