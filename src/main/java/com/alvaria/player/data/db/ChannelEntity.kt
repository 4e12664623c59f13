package com.alvaria.player.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem

/**
 * Unified row for every playable kind; all share the same PlayableItem
 * treatment downstream.
 *
 * Optional metadata columns: [rating], [plot], [added], [backdropUrl],
 * [genre], [year].
 */
@Entity(
    tableName = "channels",
    indices = [
        Index("sourceId", "kind", "categoryId"),
        Index("sourceId", "kind", "streamKey", unique = true),
        Index("name"),
    ],
)
/**
 * The unique index allows one row per stream key within a source and kind.
 */
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val sourceId: Long,
    val kind: ContentKind,
    val categoryId: Long?,
    val streamKey: String,
    val name: String,
    val logoUrl: String?,
    val tvgId: String?,
    val containerExt: String?,
    val userAgent: String?,
    val referrer: String?,
    val position: Int,
    val rating: String? = null,
    val plot: String? = null,
    val added: Long? = null,
    val backdropUrl: String? = null,
    val genre: String? = null,
    val year: String? = null,
    val french: Boolean = false,        // drives the frenchOnly filters
) {
    /**
     * channelId is 0 for an entity not yet inserted. The metadata columns from rating onward are
     * not carried over.
     */
    fun toPlayable(subtitle: String? = null) = PlayableItem(
        sourceId = sourceId,
        kind = kind,
        streamKey = streamKey,
        title = name,
        logoUrl = logoUrl,
        tvgId = tvgId,
        containerExt = containerExt,
        userAgent = userAgent,
        referrer = referrer,
        categoryId = categoryId,
        position = position,
        channelId = id,
        subtitle = subtitle,
    )

    /**
     * Limited to three fields so URLs and request headers stay out of logs.
     */
    override fun toString(): String = "ChannelEntity(id=$id, name=$name, kind=$kind)"
}
