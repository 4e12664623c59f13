package com.alvaria.player.data.db

import androidx.paging.PagingSource
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.coroutines.createFlow
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.alvaria.player.data.model.ContentKind

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class ChannelDao_Impl(
  __db: RoomDatabase,
) : ChannelDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChannelEntity: EntityInsertAdapter<ChannelEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfChannelEntity = object : EntityInsertAdapter<ChannelEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `channels` (`id`,`sourceId`,`kind`,`categoryId`,`streamKey`,`name`,`logoUrl`,`tvgId`,`containerExt`,`userAgent`,`referrer`,`position`,`rating`,`plot`,`added`,`backdropUrl`,`genre`,`year`,`french`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChannelEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.sourceId)
        statement.bindText(3, __ContentKind_enumToString(entity.kind))
        __bindNullableLong(statement, 4, entity.categoryId)
        statement.bindText(5, entity.streamKey)
        statement.bindText(6, entity.name)
        __bindNullableText(statement, 7, entity.logoUrl)
        __bindNullableText(statement, 8, entity.tvgId)
        __bindNullableText(statement, 9, entity.containerExt)
        __bindNullableText(statement, 10, entity.userAgent)
        __bindNullableText(statement, 11, entity.referrer)
        statement.bindLong(12, entity.position.toLong())
        __bindNullableText(statement, 13, entity.rating)
        __bindNullableText(statement, 14, entity.plot)
        __bindNullableLong(statement, 15, entity.added)
        __bindNullableText(statement, 16, entity.backdropUrl)
        __bindNullableText(statement, 17, entity.genre)
        __bindNullableText(statement, 18, entity.year)
        statement.bindLong(19, if (entity.french) 1L else 0L)
      }
    }
  }

  public override fun paging(
    sourceId: Long,
    kind: ContentKind,
    categoryId: Long?,
    query: String,
    frenchOnly: Boolean,
  ): PagingSource<Int, ChannelEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM channels
        |        WHERE sourceId = ? AND kind = ?
        |          AND (? IS NULL OR categoryId = ?)
        |          AND (? = '' OR name LIKE '%' || ? || '%')
        |          AND (? = 0 OR french = 1)
        |        ORDER BY position
        |        
        """.trimMargin()
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      _stmt.bindLong(1, sourceId)
      _stmt.bindText(2, __ContentKind_enumToString(kind))
      __bindNullableLong(_stmt, 3, categoryId)
      __bindNullableLong(_stmt, 4, categoryId)
      _stmt.bindText(5, query)
      _stmt.bindText(6, query)
      _stmt.bindLong(7, if (frenchOnly) 1L else 0L)
    }
    return __pagingSource(_rawQuery)
  }

  public override fun search(
    query: String,
    kinds: List<ContentKind>,
    frenchOnly: Boolean,
  ): PagingSource<Int, ChannelEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n        SELECT * FROM channels\n        WHERE kind IN (")
    val _inputSize: Int = kinds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")\n          AND name LIKE '%' || ? || '%'\n          AND (? = 0 OR french = 1)\n        ORDER BY name\n        ")
    val _sql: String = _stringBuilder.toString()
    val _rawQuery: RoomRawQuery = RoomRawQuery(_sql) { _stmt ->
      var _argIndex: Int = 1
      for (_item: ContentKind in kinds) {
        _stmt.bindText(_argIndex, __ContentKind_enumToString(_item))
        _argIndex++
      }
      _argIndex = 1 + _inputSize
      _stmt.bindText(_argIndex, query)
      _argIndex = 2 + _inputSize
      _stmt.bindLong(_argIndex, if (frenchOnly) 1L else 0L)
    }
    return __pagingSource(_rawQuery)
  }

  public override fun observeFirst(
    sourceId: Long,
    kind: ContentKind,
    limit: Int,
    frenchOnly: Boolean,
  ): Flow<List<ChannelEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM channels
        |        WHERE sourceId = ? AND kind = ?
        |          AND (? = 0 OR french = 1)
        |        ORDER BY position LIMIT ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindText(2, __ContentKind_enumToString(kind))
        _stmt.bindLong(3, if (frenchOnly) 1L else 0L)
        _stmt.bindLong(4, limit.toLong())
        __readChannels(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeRecent(
    sourceId: Long,
    kind: ContentKind,
    limit: Int,
    frenchOnly: Boolean,
  ): Flow<List<ChannelEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM channels
        |        WHERE sourceId = ? AND kind = ?
        |          AND added IS NOT NULL
        |          AND (? = 0 OR french = 1)
        |        ORDER BY added DESC LIMIT ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindText(2, __ContentKind_enumToString(kind))
        _stmt.bindLong(3, if (frenchOnly) 1L else 0L)
        _stmt.bindLong(4, limit.toLong())
        __readChannels(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertAll(channels: List<ChannelEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfChannelEntity.insert(_connection, channels)
  }

  public override suspend fun deleteBySource(sourceId: Long) {
    val _sql: String = "DELETE FROM channels WHERE sourceId = ?"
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

  public override suspend fun get(id: Long): ChannelEntity? {
    val _sql: String = "SELECT * FROM channels WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        __readChannels(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun findByKey(
    sourceId: Long,
    kind: ContentKind,
    streamKey: String,
  ): ChannelEntity? {
    val _sql: String = "SELECT * FROM channels WHERE sourceId = ? AND kind = ? AND streamKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindText(2, __ContentKind_enumToString(kind))
        _stmt.bindText(3, streamKey)
        __readChannels(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun previous(
    sourceId: Long,
    kind: ContentKind,
    categoryId: Long?,
    position: Int,
    frenchOnly: Boolean,
  ): ChannelEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM channels
        |        WHERE sourceId = ? AND kind = ? AND categoryId IS ?
        |          AND position = (SELECT MAX(position) FROM channels
        |                          WHERE sourceId = ? AND kind = ? AND categoryId IS ?
        |                          AND position < ? AND (? = 0 OR french = 1))
        |        LIMIT 1
        |        
        """.trimMargin()
    return __neighbour(_sql, sourceId, kind, categoryId, position, frenchOnly)
  }

  public override suspend fun next(
    sourceId: Long,
    kind: ContentKind,
    categoryId: Long?,
    position: Int,
    frenchOnly: Boolean,
  ): ChannelEntity? {
    val _sql: String = """
        |
        |        SELECT * FROM channels
        |        WHERE sourceId = ? AND kind = ? AND categoryId IS ?
        |          AND position = (SELECT MIN(position) FROM channels
        |                          WHERE sourceId = ? AND kind = ? AND categoryId IS ?
        |                          AND position > ? AND (? = 0 OR french = 1))
        |        LIMIT 1
        |        
        """.trimMargin()
    return __neighbour(_sql, sourceId, kind, categoryId, position, frenchOnly)
  }

  public override fun observeByCategory(
    categoryId: Long,
    limit: Int,
    frenchOnly: Boolean,
  ): Flow<List<ChannelEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM channels
        |        WHERE categoryId = ?
        |          AND (? = 0 OR french = 1)
        |        ORDER BY name LIMIT ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, categoryId)
        _stmt.bindLong(2, if (frenchOnly) 1L else 0L)
        _stmt.bindLong(3, limit.toLong())
        __readChannels(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeKindCounts(sourceId: Long, frenchOnly: Boolean): Flow<List<KindCount>> {
    val _sql: String = """
        |
        |        SELECT kind, COUNT(*) AS total FROM channels
        |        WHERE sourceId = ? AND (? = 0 OR french = 1) GROUP BY kind
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        _stmt.bindLong(2, if (frenchOnly) 1L else 0L)
        val _columnIndexOfKind: Int = 0
        val _columnIndexOfTotal: Int = 1
        val _result: MutableList<KindCount> = mutableListOf()
        while (_stmt.step()) {
          val _tmpKind: ContentKind = __ContentKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
          val _tmpTotal: Int = _stmt.getLong(_columnIndexOfTotal).toInt()
          _result.add(KindCount(_tmpKind,_tmpTotal))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeTotal(sourceId: Long): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM channels WHERE sourceId = ?"
    return createFlow(__db, false, arrayOf("channels")) { _connection ->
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

  public override suspend fun langRows(sourceId: Long): List<ChannelLangRow> {
    val _sql: String = "SELECT id, name, tvgId, categoryId FROM channels WHERE sourceId = ? AND french = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        val _result: MutableList<ChannelLangRow> = mutableListOf()
        while (_stmt.step()) {
          val _tmpTvgId: String? = if (_stmt.isNull(2)) null else _stmt.getText(2)
          val _tmpCategoryId: Long? = if (_stmt.isNull(3)) null else _stmt.getLong(3)
          _result.add(ChannelLangRow(_stmt.getLong(0),_stmt.getText(1),_tmpTvgId,_tmpCategoryId))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun tvgIds(sourceId: Long): List<String> {
    val _sql: String = "SELECT DISTINCT tvgId FROM channels WHERE sourceId = ? AND tvgId IS NOT NULL AND tvgId != ''"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markFrench(ids: List<Long>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE channels SET french = 1 WHERE id IN (")
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: Long in ids) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearFrench(sourceId: Long) {
    val _sql: String = "UPDATE channels SET french = 0 WHERE sourceId = ?"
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

  public override suspend fun artwork(sourceId: Long): List<ArtworkRow> {
    val _sql: String = """
        |
        |        SELECT kind, streamKey, logoUrl, backdropUrl FROM channels
        |        WHERE sourceId = ? AND kind IN ('MOVIE', 'SERIES')
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, sourceId)
        val _result: MutableList<ArtworkRow> = mutableListOf()
        while (_stmt.step()) {
          val _tmpKind: ContentKind = __ContentKind_stringToEnum(_stmt.getText(0))
          val _tmpLogoUrl: String? = if (_stmt.isNull(2)) null else _stmt.getText(2)
          val _tmpBackdropUrl: String? = if (_stmt.isNull(3)) null else _stmt.getText(3)
          _result.add(ArtworkRow(_tmpKind,_stmt.getText(1),_tmpLogoUrl,_tmpBackdropUrl))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateArtwork(
    id: Long,
    poster: String?,
    backdrop: String?,
  ) {
    val _sql: String = "UPDATE channels SET logoUrl = ?, backdropUrl = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        __bindNullableText(_stmt, 1, poster)
        __bindNullableText(_stmt, 2, backdrop)
        _stmt.bindLong(3, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __pagingSource(_rawQuery: RoomRawQuery): PagingSource<Int, ChannelEntity> =
      object : LimitOffsetPagingSource<ChannelEntity>(_rawQuery, __db, "channels") {
    protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<ChannelEntity> = performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
      limitOffsetQuery.getBindingFunction().invoke(_stmt)
      try {
        __readChannels(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  private suspend fun __neighbour(
    _sql: String,
    sourceId: Long,
    kind: ContentKind,
    categoryId: Long?,
    position: Int,
    frenchOnly: Boolean,
  ): ChannelEntity? = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.bindLong(1, sourceId)
      _stmt.bindText(2, __ContentKind_enumToString(kind))
      __bindNullableLong(_stmt, 3, categoryId)
      _stmt.bindLong(4, sourceId)
      _stmt.bindText(5, __ContentKind_enumToString(kind))
      __bindNullableLong(_stmt, 6, categoryId)
      _stmt.bindLong(7, position.toLong())
      _stmt.bindLong(8, if (frenchOnly) 1L else 0L)
      __readChannels(_stmt).firstOrNull()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Maps every row of a SELECT * over channels, looking each column up by name.
   */
  private fun __readChannels(_stmt: SQLiteStatement): List<ChannelEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfSourceId: Int = getColumnIndexOrThrow(_stmt, "sourceId")
    val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
    val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
    val _columnIndexOfStreamKey: Int = getColumnIndexOrThrow(_stmt, "streamKey")
    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
    val _columnIndexOfLogoUrl: Int = getColumnIndexOrThrow(_stmt, "logoUrl")
    val _columnIndexOfTvgId: Int = getColumnIndexOrThrow(_stmt, "tvgId")
    val _columnIndexOfContainerExt: Int = getColumnIndexOrThrow(_stmt, "containerExt")
    val _columnIndexOfUserAgent: Int = getColumnIndexOrThrow(_stmt, "userAgent")
    val _columnIndexOfReferrer: Int = getColumnIndexOrThrow(_stmt, "referrer")
    val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
    val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
    val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot")
    val _columnIndexOfAdded: Int = getColumnIndexOrThrow(_stmt, "added")
    val _columnIndexOfBackdropUrl: Int = getColumnIndexOrThrow(_stmt, "backdropUrl")
    val _columnIndexOfGenre: Int = getColumnIndexOrThrow(_stmt, "genre")
    val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
    val _columnIndexOfFrench: Int = getColumnIndexOrThrow(_stmt, "french")
    val _result: MutableList<ChannelEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpId: Long = _stmt.getLong(_columnIndexOfId)
      val _tmpSourceId: Long = _stmt.getLong(_columnIndexOfSourceId)
      val _tmpKind: ContentKind = __ContentKind_stringToEnum(_stmt.getText(_columnIndexOfKind))
      val _tmpCategoryId: Long? = if (_stmt.isNull(_columnIndexOfCategoryId)) null else _stmt.getLong(_columnIndexOfCategoryId)
      val _tmpStreamKey: String = _stmt.getText(_columnIndexOfStreamKey)
      val _tmpName: String = _stmt.getText(_columnIndexOfName)
      val _tmpLogoUrl: String? = if (_stmt.isNull(_columnIndexOfLogoUrl)) null else _stmt.getText(_columnIndexOfLogoUrl)
      val _tmpTvgId: String? = if (_stmt.isNull(_columnIndexOfTvgId)) null else _stmt.getText(_columnIndexOfTvgId)
      val _tmpContainerExt: String? = if (_stmt.isNull(_columnIndexOfContainerExt)) null else _stmt.getText(_columnIndexOfContainerExt)
      val _tmpUserAgent: String? = if (_stmt.isNull(_columnIndexOfUserAgent)) null else _stmt.getText(_columnIndexOfUserAgent)
      val _tmpReferrer: String? = if (_stmt.isNull(_columnIndexOfReferrer)) null else _stmt.getText(_columnIndexOfReferrer)
      val _tmpPosition: Int = _stmt.getLong(_columnIndexOfPosition).toInt()
      val _tmpRating: String? = if (_stmt.isNull(_columnIndexOfRating)) null else _stmt.getText(_columnIndexOfRating)
      val _tmpPlot: String? = if (_stmt.isNull(_columnIndexOfPlot)) null else _stmt.getText(_columnIndexOfPlot)
      val _tmpAdded: Long? = if (_stmt.isNull(_columnIndexOfAdded)) null else _stmt.getLong(_columnIndexOfAdded)
      val _tmpBackdropUrl: String? = if (_stmt.isNull(_columnIndexOfBackdropUrl)) null else _stmt.getText(_columnIndexOfBackdropUrl)
      val _tmpGenre: String? = if (_stmt.isNull(_columnIndexOfGenre)) null else _stmt.getText(_columnIndexOfGenre)
      val _tmpYear: String? = if (_stmt.isNull(_columnIndexOfYear)) null else _stmt.getText(_columnIndexOfYear)
      val _tmpFrench: Boolean = _stmt.getLong(_columnIndexOfFrench).toInt() != 0
      _result.add(ChannelEntity(_tmpId,_tmpSourceId,_tmpKind,_tmpCategoryId,_tmpStreamKey,_tmpName,_tmpLogoUrl,_tmpTvgId,_tmpContainerExt,_tmpUserAgent,_tmpReferrer,_tmpPosition,_tmpRating,_tmpPlot,_tmpAdded,_tmpBackdropUrl,_tmpGenre,_tmpYear,_tmpFrench))
    }
    return _result
  }

  private fun __bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindText(index, value)
    }
  }

  private fun __bindNullableLong(statement: SQLiteStatement, index: Int, value: Long?) {
    if (value == null) {
      statement.bindNull(index)
    } else {
      statement.bindLong(index, value)
    }
  }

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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
