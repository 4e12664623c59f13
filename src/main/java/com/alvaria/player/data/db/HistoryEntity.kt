/*
 * Room row for one watched item per source, kind and stream key. It holds the display fields plus
 * the last position and duration in milliseconds. Deleting the source cascades to its history, and
 * the watchedAt index serves the newest-first query.
 */
package com.alvaria.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem

@Entity(
    tableName = "history",
    primaryKeys = ["sourceId", "kind", "streamKey"],
    foreignKeys = [
        ForeignKey(entity = SourceEntity::class, parentColumns = ["id"], childColumns = ["sourceId"], onDelete = ForeignKey.CASCADE),
    ],
    indices = [Index("watchedAt")],
)
data class HistoryEntity(
    val sourceId: Long,
    val kind: ContentKind,
    val streamKey: String,
    val name: String,
    val subtitle: String?,
    val logoUrl: String?,
    val tvgId: String?,
    val containerExt: String?,
    val categoryId: Long?,
    val watchedAt: Long = System.currentTimeMillis(),
    val positionMs: Long,
    val durationMs: Long,
) {
    /**
     * The stored subtitle is carried into the item, while watchedAt, positionMs and durationMs
     * stay only in the entity.
     */
    fun toPlayable() = PlayableItem(
        sourceId = sourceId,
        kind = kind,
        streamKey = streamKey,
        title = name,
        logoUrl = logoUrl,
        tvgId = tvgId,
        containerExt = containerExt,
        categoryId = categoryId,
        subtitle = subtitle,
    )
}
