/*
 * A query result that pairs a category row with its channelCount column.
 */
package com.alvaria.player.data.db

import androidx.room.Embedded

data class CategoryWithCount(
    @Embedded val category: CategoryEntity,
    val channelCount: Int,
)
