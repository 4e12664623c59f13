/*
 * Room data-access contract for categories: bulk insert, point and per-source reads, per-source
 * delete, and two observable listings that emit again when categories or channels change. Both
 * listings filter by source and content kind and order by position.
 */
package com.alvaria.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.alvaria.player.data.model.ContentKind

import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * ABORT makes a duplicate key fail the insert instead of replacing the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(categories: List<CategoryEntity>): List<Long>

    /** Categories of one kind that hold ≥1 channel (a French one when frenchOnly is set). */
    @Query(
        """
        SELECT c.* FROM categories c
        WHERE c.sourceId = :sourceId AND c.kind = :kind
          AND EXISTS (SELECT 1 FROM channels ch WHERE ch.categoryId = c.id AND (:frenchOnly = 0 OR ch.french = 1))
        ORDER BY c.position LIMIT :limit
        """,
    )
    /**
     * When frenchOnly is false it binds 0, which turns the channel test into plain existence, so
     * any non-empty category qualifies; limit caps the result after ordering.
     */
    fun observeNonEmpty(sourceId: Long, kind: ContentKind, limit: Int, frenchOnly: Boolean): Flow<List<CategoryEntity>>

    /** Categories of one kind with their channel counts. */
    @Query(
        """
        SELECT c.*, (SELECT COUNT(*) FROM channels ch WHERE ch.categoryId = c.id AND (:frenchOnly = 0 OR ch.french = 1)) AS channelCount
        FROM categories c
        WHERE c.sourceId = :sourceId AND c.kind = :kind
          AND (:frenchOnly = 0 OR EXISTS (SELECT 1 FROM channels ch WHERE ch.categoryId = c.id AND ch.french = 1))
        ORDER BY c.position
        """,
    )
    /**
     * Unlike observeNonEmpty, empty categories appear here with channelCount 0 when frenchOnly is
     * false.
     */
    fun observe(sourceId: Long, kind: ContentKind, frenchOnly: Boolean): Flow<List<CategoryWithCount>>

    @Query("SELECT * FROM categories WHERE id = :id")
    suspend fun get(id: Long): CategoryEntity?

    @Query("SELECT * FROM categories WHERE sourceId = :sourceId")
    suspend fun bySource(sourceId: Long): List<CategoryEntity>

    @Query("DELETE FROM categories WHERE sourceId = :sourceId")
    suspend fun deleteBySource(sourceId: Long)
}
