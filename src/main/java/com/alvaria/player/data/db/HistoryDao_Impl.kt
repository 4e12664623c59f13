/*
 * Stores, updates and reads playback history rows in Room's `history` table, where each row is
 * matched by the trio sourceId, kind and streamKey. Each write (upsert, position update, single
 * delete, clear) runs its statement inside a suspending write transaction on the database passed
 * to the constructor. One read returns a single row or null, and the other returns a Flow that
 * re-runs its query whenever the table changes. ContentKind values are stored as their constant
 * names through a private pair of mapping functions, so a value written by one is read back by the
 * other.
 */
package com.alvaria.player.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.alvaria.player.data.model.ContentKind

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class HistoryDao_Impl : HistoryDao {
  /**
   * Set once in the constructor, and every query and transaction below runs against it.
   */
  private val __db: RoomDatabase

  /**
   * Built once per DAO instance and reused by every upsert call, so the two SQL strings are fixed
   * for its lifetime.
   */
  private val __upsertAdapterOfHistoryEntity: EntityUpsertAdapter<HistoryEntity>
  constructor(__db: RoomDatabase) {
    this.__db = __db
    // Room's upsert adapter first runs the INSERT below, and only when that fails on a primary-key
    // or unique constraint does it run the UPDATE matched on the same three key columns.
    this.__upsertAdapterOfHistoryEntity = EntityUpsertAdapter<HistoryEntity>(
        object : EntityInsertAdapter<HistoryEntity>() {
          // The column order here fixes bind indexes 1 to 12 in bind below, so adding or moving a
          // column means changing both together.
          protected override fun createQuery(): String =
              "INSERT INTO `history` (`sourceId`,`kind`,`streamKey`,`name`,`subtitle`,`logoUrl`,`tvgId`,`containerExt`,`categoryId`,`watchedAt`,`positionMs`,`durationMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

          // Nullable fields bind SQL NULL instead of text, which keeps them apart from empty
          // strings when read back through isNull.
          protected override fun bind(statement: SQLiteStatement, entity: HistoryEntity) {
            statement.bindLong(1, entity.sourceId)
            // The kind is stored as its constant name, for example ContentKind.SERIES_EPISODE
            // becomes the text "SERIES_EPISODE".
            statement.bindText(2, __ContentKind_enumToString(entity.kind))
            statement.bindText(3, entity.streamKey)
            statement.bindText(4, entity.name)
            val _tmpsubtitle: String? = entity.subtitle
            if (_tmpsubtitle == null) {
              statement.bindNull(5)
            } else {
              statement.bindText(5, _tmpsubtitle)
            }
            val _tmplogoUrl: String? = entity.logoUrl
            if (_tmplogoUrl == null) {
              statement.bindNull(6)
            } else {
              statement.bindText(6, _tmplogoUrl)
            }
            val _tmptvgId: String? = entity.tvgId
            if (_tmptvgId == null) {
              statement.bindNull(7)
            } else {
              statement.bindText(7, _tmptvgId)
            }
            val _tmpcontainerExt: String? = entity.containerExt
            if (_tmpcontainerExt == null) {
              statement.bindNull(8)
            } else {
              statement.bindText(8, _tmpcontainerExt)
            }
            // categoryId is a Long?, so it binds as an integer or NULL and never as text.
            val _tmpcategoryId: Long? = entity.categoryId
            if (_tmpcategoryId == null) {
              statement.bindNull(9)
            } else {
              statement.bindLong(9, _tmpcategoryId)
            }
            statement.bindLong(10, entity.watchedAt)
            statement.bindLong(11, entity.positionMs)
            statement.bindLong(12, entity.durationMs)
          }
        },
        object : EntityDeleteOrUpdateAdapter<HistoryEntity>() {
          // Every column, including the three key columns, is set from the entity, and the WHERE
          // matches on those same keys, so the key columns are rewritten with the values they
          // already hold.
          protected override fun createQuery(): String =
              "UPDATE `history` SET `sourceId` = ?,`kind` = ?,`streamKey` = ?,`name` = ?,`subtitle` = ?,`logoUrl` = ?,`tvgId` = ?,`containerExt` = ?,`categoryId` = ?,`watchedAt` = ?,`positionMs` = ?,`durationMs` = ? WHERE `sourceId` = ? AND `kind` = ? AND `streamKey` = ?"

          protected override fun bind(statement: SQLiteStatement, entity: HistoryEntity) {
            statement.bindLong(1, entity.sourceId)
            statement.bindText(2, __ContentKind_enumToString(entity.kind))
            statement.bindText(3, entity.streamKey)
            statement.bindText(4, entity.name)
            val _tmpsubtitle: String? = entity.subtitle
            if (_tmpsubtitle == null) {
              statement.bindNull(5)
            } else {
              statement.bindText(5, _tmpsubtitle)
            }
            val _tmplogoUrl: String? = entity.logoUrl
            if (_tmplogoUrl == null) {
              statement.bindNull(6)
            } else {
              statement.bindText(6, _tmplogoUrl)
            }
            val _tmptvgId: String? = entity.tvgId
            if (_tmptvgId == null) {
              statement.bindNull(7)
            } else {
              statement.bindText(7, _tmptvgId)
            }
            val _tmpcontainerExt: String? = entity.containerExt
            if (_tmpcontainerExt == null) {
              statement.bindNull(8)
            } else {
              statement.bindText(8, _tmpcontainerExt)
            }
            val _tmpcategoryId: Long? = entity.categoryId
            if (_tmpcategoryId == null) {
              statement.bindNull(9)
            } else {
              statement.bindLong(9, _tmpcategoryId)
            }
            statement.bindLong(10, entity.watchedAt)
            statement.bindLong(11, entity.positionMs)
            statement.bindLong(12, entity.durationMs)
            // Parameters 13 to 15 fill the WHERE clause and must repeat the values bound at 1 to 3
            // in the same order, or the update would hit no row.
            statement.bindLong(13, entity.sourceId)
            statement.bindText(14, __ContentKind_enumToString(entity.kind))
            statement.bindText(15, entity.streamKey)
          }
        }
    )
  }

  /**
   * The flags ask for a connection that is not read-only and for a transaction, so the
   * insert-then-update fallback happens as one unit.
   */
  public override suspend fun upsert(entry: HistoryEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfHistoryEntity.upsert(_connection, entry)
  }

  public override fun observeRecent(limit: Int): Flow<List<HistoryEntity>> {
    // Rows come newest first by watchedAt. The limit is bound as a parameter, and SQLite reads a
    // negative LIMIT as no limit at all.
    val _sql: String = "SELECT * FROM history ORDER BY watchedAt DESC LIMIT ?"
    // createFlow watches the history table and runs this block again after each write to it,
    // emitting a new list each time. The false flag means the query itself runs outside a
    // transaction.
    return createFlow(__db, false, arrayOf("history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Indexes are looked up by name once before the loop. A missing column throws here, before
        // any row is read.
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStreamKey: Int = getColumnIndexOrThrow(_stmt, "streamKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfContainerExt: Int = getColumnIndexOrThrow(_stmt, "containerExt")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfWatchedAt: Int = getColumnIndexOrThrow(_stmt, "watchedAt")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _result: MutableList<HistoryEntity> = mutableListOf()
        // Each step moves to the next row, so a table with no rows gives an empty list rather than
        // null.
        while (_stmt.step()) {
          val _item: HistoryEntity
          val _tmpSourceId: Long
          _tmpSourceId = _stmt.getLong(_columnIndexOfSourceId)
          val _tmpKind: ContentKind
          // Text in the kind column that is not an exact constant name throws
          // IllegalArgumentException, which fails this run of the flow.
          _tmpKind = __ContentKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStreamKey: String
          _tmpStreamKey = _stmt.getText(_columnIndexOfStreamKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpTvgId: String?
          if (_stmt.isNull(_columnIndexOfTvgId)) {
            _tmpTvgId = null
          } else {
            _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
          }
          val _tmpContainerExt: String?
          if (_stmt.isNull(_columnIndexOfContainerExt)) {
            _tmpContainerExt = null
          } else {
            _tmpContainerExt = _stmt.getText(_columnIndexOfContainerExt)
          }
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpWatchedAt: Long
          _tmpWatchedAt = _stmt.getLong(_columnIndexOfWatchedAt)
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          _item =
              HistoryEntity(_tmpSourceId,_tmpKind,_tmpStreamKey,_tmpName,_tmpSubtitle,_tmpLogoUrl,_tmpTvgId,_tmpContainerExt,_tmpCategoryId,_tmpWatchedAt,_tmpPositionMs,_tmpDurationMs)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when the enum mapping or a
        // column read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one history entry by its full key, or returns null when no row matches.
   */
  public override suspend fun get(
    sourceId: Long,
    kind: ContentKind,
    streamKey: String,
  ): HistoryEntity? {
    val _sql: String = "SELECT * FROM history WHERE sourceId = ? AND kind = ? AND streamKey = ?"
    // Runs read-only and without a transaction, since it prepares and steps a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceId)
        _argIndex = 2
        _stmt.bindText(_argIndex, __ContentKind_enumToString(kind))
        _argIndex = 3
        _stmt.bindText(_argIndex, streamKey)
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStreamKey: Int = getColumnIndexOrThrow(_stmt, "streamKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfContainerExt: Int = getColumnIndexOrThrow(_stmt, "containerExt")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfWatchedAt: Int = getColumnIndexOrThrow(_stmt, "watchedAt")
        val _columnIndexOfPositionMs: Int = getColumnIndexOrThrow(_stmt, "positionMs")
        val _columnIndexOfDurationMs: Int = getColumnIndexOrThrow(_stmt, "durationMs")
        val _result: HistoryEntity?
        if (_stmt.step()) {
          val _tmpSourceId: Long
          _tmpSourceId = _stmt.getLong(_columnIndexOfSourceId)
          val _tmpKind: ContentKind
          _tmpKind = __ContentKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStreamKey: String
          _tmpStreamKey = _stmt.getText(_columnIndexOfStreamKey)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpSubtitle: String?
          if (_stmt.isNull(_columnIndexOfSubtitle)) {
            _tmpSubtitle = null
          } else {
            _tmpSubtitle = _stmt.getText(_columnIndexOfSubtitle)
          }
          val _tmpLogoUrl: String?
          if (_stmt.isNull(_columnIndexOfLogoUrl)) {
            _tmpLogoUrl = null
          } else {
            _tmpLogoUrl = _stmt.getText(_columnIndexOfLogoUrl)
          }
          val _tmpTvgId: String?
          if (_stmt.isNull(_columnIndexOfTvgId)) {
            _tmpTvgId = null
          } else {
            _tmpTvgId = _stmt.getText(_columnIndexOfTvgId)
          }
          val _tmpContainerExt: String?
          if (_stmt.isNull(_columnIndexOfContainerExt)) {
            _tmpContainerExt = null
          } else {
            _tmpContainerExt = _stmt.getText(_columnIndexOfContainerExt)
          }
          val _tmpCategoryId: Long?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getLong(_columnIndexOfCategoryId)
          }
          val _tmpWatchedAt: Long
          _tmpWatchedAt = _stmt.getLong(_columnIndexOfWatchedAt)
          val _tmpPositionMs: Long
          _tmpPositionMs = _stmt.getLong(_columnIndexOfPositionMs)
          val _tmpDurationMs: Long
          _tmpDurationMs = _stmt.getLong(_columnIndexOfDurationMs)
          _result =
              HistoryEntity(_tmpSourceId,_tmpKind,_tmpStreamKey,_tmpName,_tmpSubtitle,_tmpLogoUrl,_tmpTvgId,_tmpContainerExt,_tmpCategoryId,_tmpWatchedAt,_tmpPositionMs,_tmpDurationMs)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the position, duration and watchedAt columns of an existing row. When no row
   * matches the key, the UPDATE changes nothing, no row is created and no error is raised.
   */
  public override suspend fun updatePosition(
    sourceId: Long,
    kind: ContentKind,
    streamKey: String,
    positionMs: Long,
    durationMs: Long,
    at: Long,
  ) {
    // The three SET values come first and the key comes last, which fixes the order of indexes 1
    // to 6 below.
    val _sql: String =
        "UPDATE history SET positionMs = ?, durationMs = ?, watchedAt = ? WHERE sourceId = ? AND kind = ? AND streamKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, positionMs)
        _argIndex = 2
        _stmt.bindLong(_argIndex, durationMs)
        _argIndex = 3
        _stmt.bindLong(_argIndex, at)
        _argIndex = 4
        _stmt.bindLong(_argIndex, sourceId)
        _argIndex = 5
        _stmt.bindText(_argIndex, __ContentKind_enumToString(kind))
        _argIndex = 6
        _stmt.bindText(_argIndex, streamKey)
        // One step runs the UPDATE. It returns no rows and its change count is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row for one key. A key with no row leaves the table unchanged without an error.
   */
  public override suspend fun delete(
    sourceId: Long,
    kind: ContentKind,
    streamKey: String,
  ) {
    val _sql: String = "DELETE FROM history WHERE sourceId = ? AND kind = ? AND streamKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceId)
        _argIndex = 2
        _stmt.bindText(_argIndex, __ContentKind_enumToString(kind))
        _argIndex = 3
        _stmt.bindText(_argIndex, streamKey)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every history row. Because the table changes, collectors of observeRecent then receive
   * an empty list.
   */
  public override suspend fun clear() {
    val _sql: String = "DELETE FROM history"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when has no else branch, so adding a ContentKind constant stops compilation here until it
   * gets a stored name.
   */
  private fun __ContentKind_enumToString(_value: ContentKind): String = when (_value) {
    ContentKind.LIVE -> "LIVE"
    ContentKind.MOVIE -> "MOVIE"
    ContentKind.SERIES -> "SERIES"
    ContentKind.SERIES_EPISODE -> "SERIES_EPISODE"
  }

  /**
   * This is the inverse of the mapping above and matches case-sensitively, so "MOVIE" maps to
   * ContentKind.MOVIE while "movie" throws.
   */
  private fun __ContentKind_stringToEnum(_value: String): ContentKind = when (_value) {
    "LIVE" -> ContentKind.LIVE
    "MOVIE" -> ContentKind.MOVIE
    "SERIES" -> ContentKind.SERIES
    "SERIES_EPISODE" -> ContentKind.SERIES_EPISODE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Returns an empty list because ContentKind is mapped by the two private functions above rather
   * than by a separate type converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
