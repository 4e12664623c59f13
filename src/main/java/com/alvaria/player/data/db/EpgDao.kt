package com.alvaria.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface EpgDao {
    /**
     * A conflicting row is deleted and the new one inserted in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(programs: List<EpgProgramEntity>)

    @Query("DELETE FROM epg_programs WHERE sourceId = :sourceId")
    suspend fun deleteBySource(sourceId: Long)

    @Query("SELECT COUNT(*) FROM epg_programs WHERE sourceId = :sourceId")
    suspend fun count(sourceId: Long): Int

    /**
     * Applies across all sources. A program ending exactly at before is kept.
     */
    @Query("DELETE FROM epg_programs WHERE stop < :before")
    suspend fun deleteEndedBefore(before: Long)

    /** All programs currently airing for a source. */
    @Query("SELECT * FROM epg_programs WHERE sourceId = :sourceId AND start <= :now AND stop > :now")
    fun observeCurrent(sourceId: Long, now: Long): Flow<List<EpgProgramEntity>>

    /**
     * Because stop > now includes the airing program, the rows are now and next. When nothing is
     * airing, both are upcoming.
     */
    @Query(
        """
        SELECT * FROM epg_programs
        WHERE sourceId = :sourceId AND channelId = :channelId AND stop > :now
        ORDER BY start LIMIT 2
        """,
    )
    fun observeNowNext(sourceId: Long, channelId: String, now: Long): Flow<List<EpgProgramEntity>>
}
