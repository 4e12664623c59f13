/*
 * Room access to watch history, keyed by source, kind and stream key. upsert writes a whole entry.
 * updatePosition rewrites only progress and watchedAt on an existing row and changes nothing when
 * no row matches, so an entry has to be upserted first.
 */
package com.alvaria.player.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.alvaria.player.data.model.ContentKind

import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {
    @Upsert
    suspend fun upsert(entry: HistoryEntity)

    /** Newest first. */
    @Query("SELECT * FROM history ORDER BY watchedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int = 100): Flow<List<HistoryEntity>>

    /**
     * Returns null when the item has no history row, for example after delete or clear.
     */
    @Query("SELECT * FROM history WHERE sourceId = :sourceId AND kind = :kind AND streamKey = :streamKey")
    suspend fun get(sourceId: Long, kind: ContentKind, streamKey: String): HistoryEntity?

    @Query("UPDATE history SET positionMs = :positionMs, durationMs = :durationMs, watchedAt = :at WHERE sourceId = :sourceId AND kind = :kind AND streamKey = :streamKey")
    suspend fun updatePosition(sourceId: Long, kind: ContentKind, streamKey: String, positionMs: Long, durationMs: Long, at: Long)

    @Query("DELETE FROM history WHERE sourceId = :sourceId AND kind = :kind AND streamKey = :streamKey")
    suspend fun delete(sourceId: Long, kind: ContentKind, streamKey: String)

    /**
     * Removes every history entry across all sources at once.
     */
    @Query("DELETE FROM history")
    suspend fun clear()
}
