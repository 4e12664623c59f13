/*
 * Room access to the sources table: whole-row insert and update, live lists and single-row reads,
 * and single-column updates by id. Deleting a source removes the favorites, history and EPG rows
 * whose foreign keys point at it, through their cascade rules.
 */
package com.alvaria.player.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import kotlinx.coroutines.flow.Flow

@Dao
interface SourceDao {
    /**
     * ABORT makes a conflicting insert throw. The returned Long is the new row's generated id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(source: SourceEntity): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(source: SourceEntity)

    @Query("SELECT * FROM sources ORDER BY createdAt")
    fun observeAll(): Flow<List<SourceEntity>>

    /**
     * Emits null while no row has this id, including after the row is deleted.
     */
    @Query("SELECT * FROM sources WHERE id = :id")
    fun observe(id: Long): Flow<SourceEntity?>

    @Query("SELECT * FROM sources WHERE id = :id")
    suspend fun get(id: Long): SourceEntity?

    @Query("SELECT * FROM sources")
    suspend fun getAll(): List<SourceEntity>

    @Query("UPDATE sources SET name = :name WHERE id = :id")
    suspend fun rename(id: Long, name: String)

    /**
     * Passing null clears any recorded error.
     */
    @Query("UPDATE sources SET lastError = :error WHERE id = :id")
    suspend fun setError(id: Long, error: String?)

    @Query("UPDATE sources SET lastEpgRefreshAt = :at WHERE id = :id")
    suspend fun setEpgRefreshed(id: Long, at: Long)

    /**
     * A missing id deletes nothing and raises no error.
     */
    @Query("DELETE FROM sources WHERE id = :id")
    suspend fun delete(id: Long)
}
