/*
 * Room access to the channels table. Paged lists and cross-source search feed browsing, Flow
 * queries watch small slices and counts, and suspend calls handle inserts, lookups, neighbour
 * stepping and batch updates. A per-row french flag, set by markFrench and reset by clearFrench,
 * is applied as a filter by the queries that take frenchOnly. When frenchOnly is false, that
 * filter matches every row.
 */
package com.alvaria.player.data.db

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.alvaria.player.data.model.ContentKind

import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {

    /**
     * A null categoryId or an empty query turns off its own filter. The query is matched as a
     * substring, so any % or _ inside it acts as a LIKE wildcard. For example, "news" matches "BBC
     * News", since SQLite LIKE ignores ASCII case.
     */
    @Query(
        """
        SELECT * FROM channels
        WHERE sourceId = :sourceId AND kind = :kind
          AND (:categoryId IS NULL OR categoryId = :categoryId)
          AND (:query = '' OR name LIKE '%' || :query || '%')
          AND (:frenchOnly = 0 OR french = 1)
        ORDER BY position
        """,
    )
    /**
     * Room invalidates the returned PagingSource when the channels table changes, so paged lists
     * reload after inserts or deletes.
     */
    fun paging(sourceId: Long, kind: ContentKind, categoryId: Long?, query: String, frenchOnly: Boolean): PagingSource<Int, ChannelEntity>

    /** Cross-source search by name. */
    @Query(
        """
        SELECT * FROM channels
        WHERE kind IN (:kinds)
          AND name LIKE '%' || :query || '%'
          AND (:frenchOnly = 0 OR french = 1)
        ORDER BY name
        """,
    )
    /**
     * Unlike paging, an empty query here matches every name, because the pattern becomes just %.
     * An empty kinds list yields IN (), which matches nothing.
     */
    fun search(query: String, kinds: List<ContentKind>, frenchOnly: Boolean): PagingSource<Int, ChannelEntity>

    /** First N rows of a kind, in position order. */
    @Query(
        """
        SELECT * FROM channels
        WHERE sourceId = :sourceId AND kind = :kind
          AND (:frenchOnly = 0 OR french = 1)
        ORDER BY position LIMIT :limit
        """,
    )
    /**
     * Re-emits whenever channels changes. The limit only caps the result: a limit of 20 with 5
     * matching rows yields 5.
     */
    fun observeFirst(sourceId: Long, kind: ContentKind, limit: Int, frenchOnly: Boolean): Flow<List<ChannelEntity>>

    /** Most recently added items of a kind. */
    @Query(
        """
        SELECT * FROM channels
        WHERE sourceId = :sourceId AND kind = :kind
          AND added IS NOT NULL
          AND (:frenchOnly = 0 OR french = 1)
        ORDER BY added DESC LIMIT :limit
        """,
    )
    /**
     * Rows with a null added timestamp are skipped, so a source without that metadata gives an
     * empty list.
     */
    fun observeRecent(sourceId: Long, kind: ContentKind, limit: Int, frenchOnly: Boolean): Flow<List<ChannelEntity>>

    /**
     * IGNORE, together with the unique index on sourceId, kind and streamKey, silently drops a
     * later row that repeats a stream key, so the first row inserted is the one kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(channels: List<ChannelEntity>)

    /**
     * Removes rows of every kind for the source at once.
     */
    @Query("DELETE FROM channels WHERE sourceId = :sourceId")
    suspend fun deleteBySource(sourceId: Long)

    @Query("SELECT * FROM channels WHERE id = :id")
    suspend fun get(id: Long): ChannelEntity?

    @Query("SELECT * FROM channels WHERE sourceId = :sourceId AND kind = :kind AND streamKey = :streamKey LIMIT 1")
    suspend fun findByKey(sourceId: Long, kind: ContentKind, streamKey: String): ChannelEntity?

    @Query(
        """
        SELECT * FROM channels
        WHERE sourceId = :sourceId AND kind = :kind AND categoryId IS :categoryId
          AND position = (SELECT MAX(position) FROM channels
                          WHERE sourceId = :sourceId AND kind = :kind AND categoryId IS :categoryId
                          AND position < :position AND (:frenchOnly = 0 OR french = 1))
        LIMIT 1
        """,
    )
    /**
     * Picks the highest position below the given one within the same source, kind and category. IS
     * matches a null categoryId to null, which = would not. For positions 3, 5 and 9, starting
     * from 9 returns the row at 5; starting from 3, the subquery is null and nothing is returned.
     */
    suspend fun previous(
        sourceId: Long,
        kind: ContentKind,
        categoryId: Long?,
        position: Int,
        frenchOnly: Boolean,
    ): ChannelEntity?

    @Query(
        """
        SELECT * FROM channels
        WHERE sourceId = :sourceId AND kind = :kind AND categoryId IS :categoryId
          AND position = (SELECT MIN(position) FROM channels
                          WHERE sourceId = :sourceId AND kind = :kind AND categoryId IS :categoryId
                          AND position > :position AND (:frenchOnly = 0 OR french = 1))
        LIMIT 1
        """,
    )
    /**
     * Mirrors previous, using MIN over higher positions. Past the last position the result is
     * null, with no wrap-around.
     */
    suspend fun next(
        sourceId: Long,
        kind: ContentKind,
        categoryId: Long?,
        position: Int,
        frenchOnly: Boolean,
    ): ChannelEntity?

    @Query(
        """
        SELECT * FROM channels
        WHERE categoryId = :categoryId
          AND (:frenchOnly = 0 OR french = 1)
        ORDER BY name LIMIT :limit
        """,
    )
    /**
     * Filters only on categoryId, so it is not limited by source or kind, and it orders by name
     * rather than position.
     */
    fun observeByCategory(categoryId: Long, limit: Int, frenchOnly: Boolean): Flow<List<ChannelEntity>>

    /** Per-kind channel counts for one source. */
    @Query(
        """
        SELECT kind, COUNT(*) AS total FROM channels
        WHERE sourceId = :sourceId AND (:frenchOnly = 0 OR french = 1) GROUP BY kind
        """,
    )
    /**
     * A kind with no matching rows is missing from the list instead of appearing with a count of
     * 0.
     */
    fun observeKindCounts(sourceId: Long, frenchOnly: Boolean): Flow<List<KindCount>>

    /** Total channel count for one source. */
    @Query("SELECT COUNT(*) FROM channels WHERE sourceId = :sourceId")
    fun observeTotal(sourceId: Long): Flow<Int>

    /** Rows not yet marked French, with just the columns the language pass needs. */
    @Query("SELECT id, name, tvgId, categoryId FROM channels WHERE sourceId = :sourceId AND french = 0")
    suspend fun langRows(sourceId: Long): List<ChannelLangRow>

    /** Distinct, non-blank tvg-ids for one source. */
    @Query("SELECT DISTINCT tvgId FROM channels WHERE sourceId = :sourceId AND tvgId IS NOT NULL AND tvgId != ''")
    suspend fun tvgIds(sourceId: Long): List<String>

    /**
     * Room expands ids into one placeholder per element, so an empty list updates nothing.
     */
    @Query("UPDATE channels SET french = 1 WHERE id IN (:ids)")
    suspend fun markFrench(ids: List<Long>)

    /**
     * Resets the flag for every row of the source, after which langRows returns all of them again.
     */
    @Query("UPDATE channels SET french = 0 WHERE sourceId = :sourceId")
    suspend fun clearFrench(sourceId: Long)

    /** Movie and series rows with only the columns the artwork backfill needs. */
    @Query(
        """
        SELECT kind, streamKey, logoUrl, backdropUrl FROM channels
        WHERE sourceId = :sourceId AND kind IN ('MOVIE', 'SERIES')
        """,
    )
    /**
     * The literals must match how ContentKind values are stored in the kind column, or no rows
     * match.
     */
    suspend fun artwork(sourceId: Long): List<ArtworkRow>

    /**
     * Both columns are overwritten together, so passing null for either one clears its stored
     * value.
     */
    @Query("UPDATE channels SET logoUrl = :poster, backdropUrl = :backdrop WHERE id = :id")
    suspend fun updateArtwork(id: Long, poster: String?, backdrop: String?)
}
