/*
 * Room table of categories, each tied to one source and one content kind.
 */
package com.alvaria.player.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.alvaria.player.data.model.ContentKind

/**
 * The index covers filtering by source alone, or by source and kind together.
 */
@Entity(tableName = "categories", indices = [Index("sourceId", "kind")])
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceId: Long,
    val kind: ContentKind,
    val remoteId: String,
    val name: String,
    val position: Int,
)
