package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Both fields become route arguments; sourceId is required, kind may be omitted.
 */
@Serializable
data class BrowseRoute(
    val sourceId: Long,
    /** Optional kind filter — null means show all kinds */
    val kind: String? = null
)
