package com.alvaria.player.data.xtream

/**
 * One Xtream category.
 *
 * Category IDs are provider-assigned, so they are kept as strings.
 */
data class XtreamCategory(
    val id: String,
    val name: String,
    val parentId: String? = null,
)
