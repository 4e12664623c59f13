/*
 * Room access to favorites through a composite key of sourceId, kind and streamKey. It offers
 * insert-or-update, a live list of all favorites, an existence count and removal by key.
 */
package com.alvaria.player.data.db

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

import com.alvaria.player.data.model.ContentKind

import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Upsert
    suspend fun upsert(favorite: FavoriteEntity)

    /** Most recently added first. */
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC")
    fun observeAll(): Flow<List<FavoriteEntity>>

    /**
     * The three columns are the primary key, so the count is 0 or 1 and can serve as an "is
     * favorite" test.
     */
    @Query("SELECT COUNT(*) FROM favorites WHERE sourceId = :sourceId AND kind = :kind AND streamKey = :streamKey")
    suspend fun count(sourceId: Long, kind: ContentKind, streamKey: String): Int

    @Query("DELETE FROM favorites WHERE sourceId = :sourceId AND kind = :kind AND streamKey = :streamKey")
    suspend fun delete(sourceId: Long, kind: ContentKind, streamKey: String)
}
