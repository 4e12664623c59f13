package com.alvaria.player.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class EpgDao_Impl(
  __db: RoomDatabase,
) : EpgDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfEpgProgramEntity: EntityInsertAdapter<EpgProgramEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfEpgProgramEntity = object : EntityInsertAdapter<EpgProgramEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `epg_programs` (`id`,`sourceId`,`channelId`,`start`,`stop`,`title`,`description`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: EpgProgramEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.sourceId)
        statement.bindText(3, entity.channelId)
        statement.bindLong(4, entity.start)
        statement.bindLong(5, entity.stop)
        statement.bindText(6, entity.title)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpDescription)
        }
      }
    }
  }

  public override suspend fun insertAll(programs: List<EpgProgramEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEpgProgramEntity.insert(_connection, programs)
  }

  public override suspend fun deleteBySource(sourceId: Long) {
    val _sql: String = "DELETE FROM epg_programs WHERE sourceId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(sourceId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM epg_programs WHERE sourceId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteEndedBefore(before: Long) {
    val _sql: String = "DELETE FROM epg_programs WHERE stop < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeCurrent(sourceId: Long, now: Long): Flow<List<EpgProgramEntity>> {
    val _sql: String = "SELECT * FROM epg_programs WHERE sourceId = ? AND start <= ? AND stop > ?"
    return createFlow(__db, false, arrayOf("epg_programs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindLong(2, now)
        _stmt.bindLong(3, now)
        __readPrograms(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeNowNext(
    sourceId: Long,
    channelId: String,
    now: Long,
  ): Flow<List<EpgProgramEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM epg_programs
        |        WHERE sourceId = ? AND channelId = ? AND stop > ?
        |        ORDER BY start LIMIT 2
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("epg_programs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindText(2, channelId)
        _stmt.bindLong(3, now)
        __readPrograms(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __readPrograms(_stmt: SQLiteStatement): List<EpgProgramEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
    val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_stmt, "channelId")
    val _columnIndexOfStart: Int = getColumnIndexOrThrow(_stmt, "start")
    val _columnIndexOfStop: Int = getColumnIndexOrThrow(_stmt, "stop")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
    val _result: MutableList<EpgProgramEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpDescription: String? = if (_stmt.isNull(_columnIndexOfDescription)) null else _stmt.getText(_columnIndexOfDescription)
      _result.add(EpgProgramEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfSourceId),_stmt.getText(_columnIndexOfChannelId),_stmt.getLong(_columnIndexOfStart),_stmt.getLong(_columnIndexOfStop),_stmt.getText(_columnIndexOfTitle),_tmpDescription))
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
