/*
 * Implements CategoryDao by binding SQL directly against a RoomDatabase: each method prepares a
 * statement, binds its arguments by position, steps through the rows and maps columns by name into
 * CategoryEntity or CategoryWithCount. One-shot reads and writes run through performSuspending,
 * while the two observing queries are wrapped in createFlow so they run again whenever the named
 * tables change. ContentKind is stored as its constant name in text and converted by the two
 * private helpers at the bottom. Every statement is closed in a finally block, whatever the query
 * outcome.
 */
package com.alvaria.player.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.alvaria.player.data.model.ContentKind

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  /**
   * Held for the lifetime of the DAO; every method gets its connection through it.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertAll call; it owns the INSERT text and the
   * field-to-placeholder binding.
   */
  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      // nullif turns an id of 0 into NULL, so an entity with id 0 gets a fresh rowid from SQLite
      // while any other id is inserted as given; OR ABORT makes a key clash throw.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `categories` (`id`,`sourceId`,`kind`,`remoteId`,`name`,`position`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Placeholders are bound in the same order as the column list above: id, sourceId, kind,
      // remoteId, name, position.
      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.sourceId)
        // kind is written as its enum name, e.g. ContentKind.MOVIE becomes the text MOVIE, which
        // is what the read paths decode.
        val _tmp: String = __ContentKind_enumToString(entity.kind)
        statement.bindText(3, _tmp)
        statement.bindText(4, entity.remoteId)
        statement.bindText(5, entity.name)
        statement.bindLong(6, entity.position.toLong())
      }
    }
  }

  /**
   * Runs as a write inside a transaction, so a failure on any row aborts the batch; the returned
   * ids follow the order of the input list.
   */
  public override suspend fun insertAll(categories: List<CategoryEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    return@performSuspending __insertAdapterOfCategoryEntity.insertAndReturnIdsList(_connection, categories)
  }

  public override fun observe(
    sourceId: Long,
    kind: ContentKind,
    frenchOnly: Boolean,
  ): Flow<List<CategoryWithCount>> {
    val _sql: String = """
        |
        |        SELECT c.*, (SELECT COUNT(*) FROM channels ch WHERE ch.categoryId = c.id AND (? = 0 OR ch.french = 1)) AS channelCount
        |        FROM categories c
        |        WHERE c.sourceId = ? AND c.kind = ?
        |          AND (? = 0 OR EXISTS (SELECT 1 FROM channels ch WHERE ch.categoryId = c.id AND ch.french = 1))
        |        ORDER BY c.position
        |        
        """.trimMargin()
    // Watching channels as well as categories matters because channelCount and the French filter
    // read channels, so a channel insert or delete runs the query again and emits a fresh list.
    return createFlow(__db, false, arrayOf("channels", "categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The frenchOnly flag feeds two placeholders, the count subquery (1) and the EXISTS guard
        // (4); with frenchOnly true both bind 1, so a category with 5 channels of which 2 are
        // French reports channelCount 2, and a category with no French channels is dropped.
        _stmt.bindLong(_argIndex, if (frenchOnly) 1L else 0L)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sourceId)
        _argIndex = 3
        val _tmp: String = __ContentKind_enumToString(kind)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 4
        _stmt.bindLong(_argIndex, if (frenchOnly) 1L else 0L)
        // Columns are looked up by name after c.*, so a missing column throws instead of reading
        // from a wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfChannelCount: Int = getColumnIndexOrThrow(_stmt, "channelCount")
        val _result: MutableList<CategoryWithCount> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryWithCount
          val _tmpChannelCount: Int
          // COUNT comes back as a long and is narrowed to Int for CategoryWithCount.
          _tmpChannelCount = _stmt.getLong(_columnIndexOfChannelCount).toInt()
          val _tmpEntity: CategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSourceId: Long
          _tmpSourceId = _stmt.getLong(_columnIndexOfSourceId)
          val _tmpKind: ContentKind
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfKind)
          // Kind text outside the four known names throws here and fails the whole emission.
          _tmpKind = __ContentKind_stringToEnum(_tmp_1)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _tmpEntity = CategoryEntity(_tmpId,_tmpSourceId,_tmpKind,_tmpRemoteId,_tmpName,_tmpPosition)
          _item = CategoryWithCount(_tmpEntity,_tmpChannelCount)
          _result.add(_item)
        }
        // Rows arrive in position order from the SQL, and the list keeps that order.
        _result
      } finally {
        // Closing in finally releases the statement even when binding, column lookup or decoding
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun get(id: Long): CategoryEntity? {
    val _sql: String = "SELECT * FROM categories WHERE id = ?"
    // Read-only and outside a transaction, since this is a single-row lookup.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: CategoryEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSourceId: Long
          _tmpSourceId = _stmt.getLong(_columnIndexOfSourceId)
          val _tmpKind: ContentKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __ContentKind_stringToEnum(_tmp)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _result = CategoryEntity(_tmpId,_tmpSourceId,_tmpKind,_tmpRemoteId,_tmpName,_tmpPosition)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun bySource(sourceId: Long): List<CategoryEntity> {
    val _sql: String = "SELECT * FROM categories WHERE sourceId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        // A source with no categories gives an empty list, not null.
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSourceId: Long
          _tmpSourceId = _stmt.getLong(_columnIndexOfSourceId)
          val _tmpKind: ContentKind
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __ContentKind_stringToEnum(_tmp)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item = CategoryEntity(_tmpId,_tmpSourceId,_tmpKind,_tmpRemoteId,_tmpName,_tmpPosition)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeNonEmpty(
    sourceId: Long,
    kind: ContentKind,
    limit: Int,
    frenchOnly: Boolean,
  ): Flow<List<CategoryEntity>> {
    val _sql: String = """
        |
        |        SELECT c.* FROM categories c
        |        WHERE c.sourceId = ? AND c.kind = ?
        |          AND EXISTS (SELECT 1 FROM channels ch WHERE ch.categoryId = c.id AND (? = 0 OR ch.french = 1))
        |        ORDER BY c.position LIMIT ?
        |        
        """.trimMargin()
    // Watches the same two tables as observe, so adding the first French channel to a category can
    // make it appear in this list.
    return createFlow(__db, false, arrayOf("categories", "channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceId)
        _argIndex = 2
        val _tmp: String = __ContentKind_enumToString(kind)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 3
        // Binding 0 makes the inner test ? = 0 true, so any channel counts and the French column
        // is ignored.
        _stmt.bindLong(_argIndex, if (frenchOnly) 1L else 0L)
        _argIndex = 4
        // LIMIT is applied after ORDER BY position: with limit 3, the three lowest-position
        // non-empty categories are emitted, and in SQLite a negative limit returns all of them.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSourceId: Long
          _tmpSourceId = _stmt.getLong(_columnIndexOfSourceId)
          val _tmpKind: ContentKind
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfKind)
          _tmpKind = __ContentKind_stringToEnum(_tmp_1)
          val _tmpRemoteId: String
          _tmpRemoteId = _stmt.getText(_columnIndexOfRemoteId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item = CategoryEntity(_tmpId,_tmpSourceId,_tmpKind,_tmpRemoteId,_tmpName,_tmpPosition)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteBySource(sourceId: Long) {
    val _sql: String = "DELETE FROM categories WHERE sourceId = ?"
    // Runs as a write in a transaction; deleting a source that has no categories changes nothing
    // and does not fail.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sourceId)
        // A single step executes the DELETE, and there are no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when covers every ContentKind constant with no else branch, so adding a constant stops
   * compiling until a text form is added here and in the reverse mapping.
   */
  private fun __ContentKind_enumToString(_value: ContentKind): String = when (_value) {
    ContentKind.LIVE -> "LIVE"
    ContentKind.MOVIE -> "MOVIE"
    ContentKind.SERIES -> "SERIES"
    ContentKind.SERIES_EPISODE -> "SERIES_EPISODE"
  }

  private fun __ContentKind_stringToEnum(_value: String): ContentKind = when (_value) {
    "LIVE" -> ContentKind.LIVE
    "MOVIE" -> ContentKind.MOVIE
    "SERIES" -> ContentKind.SERIES
    "SERIES_EPISODE" -> ContentKind.SERIES_EPISODE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * Empty because ContentKind is converted by the private helpers above rather than by a type
     * converter class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
