/*
 * Room row for one favorite, keyed by source, kind and stream key, so a stream is saved at most
 * once per source and kind. Removing the source cascades to its favorites. toPlayable turns the
 * row back into a playable item.
 */
package com.alvaria.player.data.db

import androidx.room.Entity
import androidx.room.ForeignKey

import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem

@Entity(
    tableName = "favorites",
    primaryKeys = ["sourceId", "kind", "streamKey"],
    foreignKeys = [
        ForeignKey(entity = SourceEntity::class, parentColumns = ["id"], childColumns = ["sourceId"], onDelete = ForeignKey.CASCADE),
    ],
)
data class FavoriteEntity(
    val sourceId: Long,
    val kind: ContentKind,
    val streamKey: String,
    val name: String,
    val logoUrl: String?,
    val tvgId: String?,
    val containerExt: String?,
    val categoryId: Long?,
    val addedAt: Long = System.currentTimeMillis(),
) {
    /** Same form as [PlayableItem.key]. */
    val key: String get() = PlayableItem.itemKey(sourceId, kind, streamKey)

    /**
     * The stored name becomes the title. The subtitle is left at PlayableItem's default, and
     * addedAt is not carried over.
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
    )
}
