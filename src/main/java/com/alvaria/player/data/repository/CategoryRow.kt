package com.alvaria.player.data.repository

import com.alvaria.player.data.db.CategoryEntity
import com.alvaria.player.data.db.ChannelEntity

/**
 * A category together with its channels.
 */
data class CategoryRow(
    val category: CategoryEntity,
    val items: List<ChannelEntity>,
)
