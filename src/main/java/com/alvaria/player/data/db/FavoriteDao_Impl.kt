/*
 * Room implementation of FavoriteDao over the favorites table. The constructor builds one upsert
 * adapter that pairs an INSERT with an UPDATE keyed by the primary key, and both bind their values
 * through __bindFavorite. The count and delete queries, and each run of the flow query, prepare a
 * statement on the connection Room supplies and close it in a finally block. ContentKind is stored
 * as the text of its constant name and read back by the two private converters, so both converters
 * must list the same names.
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

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  private val __db: RoomDatabase

  /**
   * Upsert tries the INSERT first and runs the UPDATE with the same entity only when the insert
   * hits a primary-key conflict.
   */
  private val __upsertAdapterOfFavoriteEntity: EntityUpsertAdapter<FavoriteEntity>

  init {
    this.__db = __db
    this.__upsertAdapterOfFavoriteEntity = EntityUpsertAdapter<FavoriteEntity>(
        object : EntityInsertAdapter<FavoriteEntity>() {
          // The nine placeholders take parameters 1 to 9 in this column order, filled by
          // __bindFavorite.
          protected override fun createQuery(): String =
              "INSERT INTO `favorites` (`sourceId`,`kind`,`streamKey`,`name`,`logoUrl`,`tvgId`,`containerExt`,`categoryId`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

          protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
            __bindFavorite(statement, entity)
          }
        },
        object : EntityDeleteOrUpdateAdapter<FavoriteEntity>() {
          protected override fun createQuery(): String =
              "UPDATE `favorites` SET `sourceId` = ?,`kind` = ?,`streamKey` = ?,`name` = ?,`logoUrl` = ?,`tvgId` = ?,`containerExt` = ?,`categoryId` = ?,`addedAt` = ? WHERE `sourceId` = ? AND `kind` = ? AND `streamKey` = ?"

          // Parameters 1–9 take the SET values and 10–12 take the entity's own key for the WHERE
          // clause. Because the key columns are set to the same values they are matched on, an
          // update never moves a row to another key.
          protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
            __bindFavorite(statement, entity)
            statement.bindLong(10, entity.sourceId)
            statement.bindText(11, __ContentKind_enumToString(entity.kind))
            statement.bindText(12, entity.streamKey)
          }
        }
    )
  }

  /**
   * The indices must match the column lists of both queries: sourceId=1, kind=2, streamKey=3,
   * name=4, logoUrl=5, tvgId=6, containerExt=7, categoryId=8, addedAt=9. Null fields are bound as
   * SQL NULL, not as text.
   */
  private fun __bindFavorite(statement: SQLiteStatement, entity: FavoriteEntity) {
    statement.bindLong(1, entity.sourceId)
    statement.bindText(2, __ContentKind_enumToString(entity.kind))
    statement.bindText(3, entity.streamKey)
    statement.bindText(4, entity.name)
    val _tmpLogoUrl: String? = entity.logoUrl
    if (_tmpLogoUrl == null) statement.bindNull(5) else statement.bindText(5, _tmpLogoUrl)
    val _tmpTvgId: String? = entity.tvgId
    if (_tmpTvgId == null) statement.bindNull(6) else statement.bindText(6, _tmpTvgId)
    val _tmpContainerExt: String? = entity.containerExt
    if (_tmpContainerExt == null) statement.bindNull(7) else statement.bindText(7, _tmpContainerExt)
    val _tmpCategoryId: Long? = entity.categoryId
    if (_tmpCategoryId == null) statement.bindNull(8) else statement.bindLong(8, _tmpCategoryId)
    statement.bindLong(9, entity.addedAt)
  }

  /**
   * Runs on a writable connection inside a transaction, so the insert attempt and any fallback
   * update commit together.
   */
  public override suspend fun upsert(favorite: FavoriteEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfFavoriteEntity.upsert(_connection, favorite)
  }

  public override fun observeAll(): Flow<List<FavoriteEntity>> {
    val _sql: String = "SELECT * FROM favorites ORDER BY addedAt DESC"
    // The query re-runs and emits a fresh list each time the favorites table is invalidated by a
    // write. The list is empty when the table has no rows.
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, so SELECT * works whatever the table's column order. A
        // missing column throws instead of returning wrong data.
        val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfStreamKey: Int = getColumnIndexOrThrow(_stmt, "streamKey")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
        val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
        val _columnIndexOfContainerExt: Int = getColumnIndexOrThrow(_stmt, "containerExt")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _result: MutableList<FavoriteEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpSourceId: Long = _stmt.getLong(_columnIndexOfSourceId)
          // A stored kind text that no constant matches throws IllegalArgumentException, which
          // fails the whole emission, not just that row.
          val _tmpKind: ContentKind = __ContentKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpStreamKey: String = _stmt.getText(_columnIndexOfStreamKey)
          val _tmpName: String = _stmt.getText(_columnIndexOfName)
          // Nullable columns are checked with isNull first, so a NULL comes back as null rather
          // than as text.
          val _tmpLogoUrl: String? = if (_stmt.isNull(_columnIndexOfLogoUrl)) null else _stmt.getText(_columnIndexOfLogoUrl)
          val _tmpTvgId: String? = if (_stmt.isNull(_columnIndexOfTvgId)) null else _stmt.getText(_columnIndexOfTvgId)
          val _tmpContainerExt: String? = if (_stmt.isNull(_columnIndexOfContainerExt)) null else _stmt.getText(_columnIndexOfContainerExt)
          val _tmpCategoryId: Long? = if (_stmt.isNull(_columnIndexOfCategoryId)) null else _stmt.getLong(_columnIndexOfCategoryId)
          val _tmpAddedAt: Long = _stmt.getLong(_columnIndexOfAddedAt)
          _result.add(FavoriteEntity(_tmpSourceId,_tmpKind,_tmpStreamKey,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpContainerExt,_tmpCategoryId,_tmpAddedAt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(
    sourceId: Long,
    kind: ContentKind,
    streamKey: String,
  ): Int {
    val _sql: String = "SELECT COUNT(*) FROM favorites WHERE sourceId = ? AND kind = ? AND streamKey = ?"
    // Read-only and outside a transaction. COUNT(*) returns one row even when nothing matches, so
    // the result here is 0 or 1.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindText(2, __ContentKind_enumToString(kind))
        _stmt.bindText(3, streamKey)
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

  public override suspend fun delete(
    sourceId: Long,
    kind: ContentKind,
    streamKey: String,
  ) {
    val _sql: String = "DELETE FROM favorites WHERE sourceId = ? AND kind = ? AND streamKey = ?"
    // Writes inside a transaction. A key with no matching row deletes nothing and raises no error.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindText(2, __ContentKind_enumToString(kind))
        _stmt.bindText(3, streamKey)
        // One step runs the DELETE; it returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes the constant's name. Because the when is exhaustive with no else, adding a ContentKind
   * constant stops compilation here until it is mapped.
   */
  private fun __ContentKind_enumToString(_value: ContentKind): String = when (_value) {
    ContentKind.LIVE -> "LIVE"
    ContentKind.MOVIE -> "MOVIE"
    ContentKind.SERIES -> "SERIES"
    ContentKind.SERIES_EPISODE -> "SERIES_EPISODE"
  }

  /**
   * The match is exact and case-sensitive: "LIVE" gives LIVE, while "live" throws.
   */
  private fun __ContentKind_stringToEnum(_value: String): ContentKind = when (_value) {
    "LIVE" -> ContentKind.LIVE
    "MOVIE" -> ContentKind.MOVIE
    "SERIES" -> ContentKind.SERIES
    "SERIES_EPISODE" -> ContentKind.SERIES_EPISODE
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  public companion object {
    /**
     * The list is empty because the enum mapping is done inline by the converters above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
