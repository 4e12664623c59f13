/*
 * Maps rows of the SQLite table sources to SourceEntity objects and back through Room's connection
 * API. It covers insert, full-row update, single-column updates, delete, one-shot reads and
 * observed reads. Writes bind entity fields by position into statements from two adapters built
 * once at construction. Reads prepare SELECT * statements, look up each column index by name, then
 * step through rows and rebuild entities field by field. Suspending calls go through
 * performSuspending on the shared RoomDatabase, and observed reads use createFlow keyed on the
 * sources table, so any write to that table re-runs the query and emits a fresh result.
 */
package com.alvaria.player.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.alvaria.player.data.model.SourceType

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Implements SourceDao against the RoomDatabase given at construction. All SQL goes through that
 * database's connections, so this class keeps no state of its own beyond the two statement
 * adapters. The SourceType column holds the enum constant's name as text. Every read and both
 * write adapters convert it through the two private helpers at the end of the class.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "NAME_SHADOWING", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier", "UNUSED_ANONYMOUS_PARAMETER", "LocalVariableName", "RemoveRedundantQualifierName", "PropertyName", "RemoveExplicitTypeArguments", "REDUNDANT_ELSE_IN_WHEN")
public class SourceDao_Impl(
  private val db: RoomDatabase,
) : SourceDao {
  /**
   * Builds and binds the INSERT statement used by insert. It is shared by every insert call on
   * this instance, so its column list and its bind positions must stay in step.
   */
  private val insertAdapterOfSourceEntity: EntityInsertAdapter<SourceEntity>

  /**
   * Builds and binds the full-row UPDATE statement used by update. It writes all 21 columns and
   * matches the target row by the entity's id.
   */
  private val updateAdapterOfSourceEntity: EntityDeleteOrUpdateAdapter<SourceEntity>
  /**
   * Both adapters are assigned here, before any DAO method can run, because the fields are vals
   * without initializers. Each adapter only supplies SQL text and a bind routine; the adapter base
   * classes prepare and step the statement on the connection they are handed.
   */
  init {
    this.insertAdapterOfSourceEntity = object : EntityInsertAdapter<SourceEntity>() {
      // Lists 21 columns, and placeholder N receives column N of this list, so reordering or
      // adding a column means changing this text, both bind routines and every read. nullif(?, 0)
      // turns an id of 0 into NULL. When id is the table's integer primary key, SQLite then picks
      // the id itself. OR ABORT makes a constraint violation, such as a duplicate id, abort the
      // statement and raise an exception instead of replacing the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `sources` (`id`,`name`,`type`,`encryptedUrl`,`fileUri`,`server`,`username`,`encryptedPassword`,`encryptedEpgUrl`,`displayHost`,`epgEnabled`,`createdAt`,`lastRefreshAt`,`lastEpgRefreshAt`,`lastError`,`liveCount`,`movieCount`,`seriesCount`,`expiresAt`,`managedKey`,`managedHash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Fills placeholders 1 to 21 from the entity in column-list order. Non-null Kotlin fields
      // are bound directly; nullable ones go through a null check so that a Kotlin null becomes
      // SQL NULL rather than text or a number.
      protected override fun bind(statement: SQLiteStatement, entity: SourceEntity) {
        // The raw id is bound even for a new entity; the nullif in the SQL, not this line, turns
        // id 0 into an auto-assigned key. An entity with id 7 is inserted with id 7, and OR ABORT
        // raises an error if that id already exists.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        // Stores the enum as its constant name, for example SourceType.XTREAM becomes the text
        // XTREAM. The read helper must accept exactly these strings, or stored rows can no longer
        // be loaded.
        statement.bindText(3, __SourceType_enumToString(entity.type))
        val _tmpEncryptedUrl: String? = entity.encryptedUrl
        // Each nullable text column follows this shape: a null field binds SQL NULL, otherwise the
        // string is bound as is. Reads reverse it with isNull, so null survives the round trip
        // unchanged.
        if (_tmpEncryptedUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEncryptedUrl)
        }
        val _tmpFileUri: String? = entity.fileUri
        if (_tmpFileUri == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpFileUri)
        }
        val _tmpServer: String? = entity.server
        if (_tmpServer == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpServer)
        }
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpUsername)
        }
        val _tmpEncryptedPassword: String? = entity.encryptedPassword
        if (_tmpEncryptedPassword == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEncryptedPassword)
        }
        val _tmpEncryptedEpgUrl: String? = entity.encryptedEpgUrl
        if (_tmpEncryptedEpgUrl == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEncryptedEpgUrl)
        }
        val _tmpDisplayHost: String? = entity.displayHost
        if (_tmpDisplayHost == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDisplayHost)
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Reads treat any
        // non-zero value as true.
        val _tmp: Int = if (entity.epgEnabled) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindLong(12, entity.createdAt)
        val _tmpLastRefreshAt: Long? = entity.lastRefreshAt
        if (_tmpLastRefreshAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpLastRefreshAt)
        }
        val _tmpLastEpgRefreshAt: Long? = entity.lastEpgRefreshAt
        if (_tmpLastEpgRefreshAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpLastEpgRefreshAt)
        }
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLastError)
        }
        // The three counts are Kotlin Ints widened to Long for binding, so any Int value, negative
        // ones included, is stored unchanged.
        statement.bindLong(16, entity.liveCount.toLong())
        statement.bindLong(17, entity.movieCount.toLong())
        statement.bindLong(18, entity.seriesCount.toLong())
        // A null expiresAt is stored as SQL NULL rather than 0, so reads can tell a missing time
        // from a zero time.
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpExpiresAt)
        }
        val _tmpManagedKey: String? = entity.managedKey
        if (_tmpManagedKey == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpManagedKey)
        }
        val _tmpManagedHash: String? = entity.managedHash
        if (_tmpManagedHash == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpManagedHash)
        }
      }
    }
    this.updateAdapterOfSourceEntity = object : EntityDeleteOrUpdateAdapter<SourceEntity>() {
      // Has 22 placeholders: 1 to 21 set the columns in the same order as the insert, and 22 is
      // the id in the WHERE clause. If no row has that id, nothing is written and no error is
      // raised. OR ABORT raises an exception on a constraint violation and leaves the row
      // unchanged.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `sources` SET `id` = ?,`name` = ?,`type` = ?,`encryptedUrl` = ?,`fileUri` = ?,`server` = ?,`username` = ?,`encryptedPassword` = ?,`encryptedEpgUrl` = ?,`displayHost` = ?,`epgEnabled` = ?,`createdAt` = ?,`lastRefreshAt` = ?,`lastEpgRefreshAt` = ?,`lastError` = ?,`liveCount` = ?,`movieCount` = ?,`seriesCount` = ?,`expiresAt` = ?,`managedKey` = ?,`managedHash` = ? WHERE `id` = ?"

      // Repeats the insert binding for positions 1 to 21, so any column change has to be made here
      // as well as in the insert adapter.
      protected override fun bind(statement: SQLiteStatement, entity: SourceEntity) {
        // The id is bound both to the SET list and to the WHERE clause. Setting id to the value it
        // is matched on leaves the key unchanged, so this update cannot move a row to a new id.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, __SourceType_enumToString(entity.type))
        val _tmpEncryptedUrl: String? = entity.encryptedUrl
        if (_tmpEncryptedUrl == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpEncryptedUrl)
        }
        val _tmpFileUri: String? = entity.fileUri
        if (_tmpFileUri == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpFileUri)
        }
        val _tmpServer: String? = entity.server
        if (_tmpServer == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpServer)
        }
        val _tmpUsername: String? = entity.username
        if (_tmpUsername == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpUsername)
        }
        val _tmpEncryptedPassword: String? = entity.encryptedPassword
        if (_tmpEncryptedPassword == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpEncryptedPassword)
        }
        val _tmpEncryptedEpgUrl: String? = entity.encryptedEpgUrl
        if (_tmpEncryptedEpgUrl == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpEncryptedEpgUrl)
        }
        val _tmpDisplayHost: String? = entity.displayHost
        if (_tmpDisplayHost == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpDisplayHost)
        }
        val _tmp: Int = if (entity.epgEnabled) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        statement.bindLong(12, entity.createdAt)
        val _tmpLastRefreshAt: Long? = entity.lastRefreshAt
        if (_tmpLastRefreshAt == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpLastRefreshAt)
        }
        val _tmpLastEpgRefreshAt: Long? = entity.lastEpgRefreshAt
        if (_tmpLastEpgRefreshAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpLastEpgRefreshAt)
        }
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLastError)
        }
        statement.bindLong(16, entity.liveCount.toLong())
        statement.bindLong(17, entity.movieCount.toLong())
        statement.bindLong(18, entity.seriesCount.toLong())
        val _tmpExpiresAt: Long? = entity.expiresAt
        if (_tmpExpiresAt == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpExpiresAt)
        }
        val _tmpManagedKey: String? = entity.managedKey
        if (_tmpManagedKey == null) {
          statement.bindNull(20)
        } else {
          statement.bindText(20, _tmpManagedKey)
        }
        val _tmpManagedHash: String? = entity.managedHash
        if (_tmpManagedHash == null) {
          statement.bindNull(21)
        } else {
          statement.bindText(21, _tmpManagedHash)
        }
        // Placeholder 22 picks the target row. An entity with id 3 rewrites only the row whose id
        // is 3, and an entity with id 0 matches nothing unless such a row exists.
        statement.bindLong(22, entity.id)
      }
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction (inTransaction true), then returns the
   * row id that SQLite reports for the inserted row. An entity passed with id 0 comes back with
   * the newly assigned id, which callers need in order to refer to the row later.
   */
  public override suspend fun insert(source: SourceEntity): Long = performSuspending(db, false, true) { _connection ->
    val _result: Long = insertAdapterOfSourceEntity.insertAndReturnId(_connection, source)
    _result
  }

  /**
   * Runs the full-row update as a write inside a transaction. The affected-row count from handle
   * is discarded, so updating an id that no longer exists completes silently.
   */
  public override suspend fun update(source: SourceEntity): Unit = performSuspending(db, false, true) { _connection ->
    updateAdapterOfSourceEntity.handle(_connection, source)
  }

  /**
   * Returns a Flow that queries the whole table on collection and again whenever the sources table
   * changes. Each emission is a fresh list ordered by createdAt.
   */
  public override fun observeAll(): Flow<List<SourceEntity>> {
    // Sorts by createdAt ascending, so older sources come first. Rows with equal createdAt carry
    // no defined order among themselves.
    val _sql: String = "SELECT * FROM sources ORDER BY createdAt"
    // The table list passed here is what triggers re-queries. A write to any other table does not
    // re-run this query, even if the result would depend on it. The false argument means the query
    // block is not wrapped in a transaction.
    return createFlow(db, false, arrayOf("sources")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // try/finally closes the prepared statement on every exit, including an exception from a
      // missing column or an unknown type string.
      try {
        // Column positions are looked up by name once, before the row loop, because SELECT * does
        // not fix their order in code. Each lookup throws if the column is missing, so a schema
        // that drops one of these columns fails the query at once rather than reading wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfEncryptedUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedUrl")
        val _columnIndexOfFileUri: Int = getColumnIndexOrThrow(_stmt, "fileUri")
        val _columnIndexOfServer: Int = getColumnIndexOrThrow(_stmt, "server")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encryptedPassword")
        val _columnIndexOfEncryptedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedEpgUrl")
        val _columnIndexOfDisplayHost: Int = getColumnIndexOrThrow(_stmt, "displayHost")
        val _columnIndexOfEpgEnabled: Int = getColumnIndexOrThrow(_stmt, "epgEnabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshAt")
        val _columnIndexOfLastEpgRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastEpgRefreshAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLiveCount: Int = getColumnIndexOrThrow(_stmt, "liveCount")
        val _columnIndexOfMovieCount: Int = getColumnIndexOrThrow(_stmt, "movieCount")
        val _columnIndexOfSeriesCount: Int = getColumnIndexOrThrow(_stmt, "seriesCount")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfManagedKey: Int = getColumnIndexOrThrow(_stmt, "managedKey")
        val _columnIndexOfManagedHash: Int = getColumnIndexOrThrow(_stmt, "managedHash")
        // An empty table yields an empty list, never null.
        val _result: MutableList<SourceEntity> = mutableListOf()
        // step moves to the next row and returns false after the last one. Each pass rebuilds
        // exactly one entity from the current row.
        while (_stmt.step()) {
          val _item: SourceEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: SourceType
          // Converts the stored name back to the enum. An unrecognized string throws here, and
          // that ends the whole query, so one bad row makes the emission fail rather than being
          // skipped.
          _tmpType = __SourceType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpEncryptedUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedUrl)) {
            _tmpEncryptedUrl = null
          } else {
            _tmpEncryptedUrl = _stmt.getText(_columnIndexOfEncryptedUrl)
          }
          val _tmpFileUri: String?
          if (_stmt.isNull(_columnIndexOfFileUri)) {
            _tmpFileUri = null
          } else {
            _tmpFileUri = _stmt.getText(_columnIndexOfFileUri)
          }
          val _tmpServer: String?
          if (_stmt.isNull(_columnIndexOfServer)) {
            _tmpServer = null
          } else {
            _tmpServer = _stmt.getText(_columnIndexOfServer)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpEncryptedPassword: String?
          if (_stmt.isNull(_columnIndexOfEncryptedPassword)) {
            _tmpEncryptedPassword = null
          } else {
            _tmpEncryptedPassword = _stmt.getText(_columnIndexOfEncryptedPassword)
          }
          val _tmpEncryptedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedEpgUrl)) {
            _tmpEncryptedEpgUrl = null
          } else {
            _tmpEncryptedEpgUrl = _stmt.getText(_columnIndexOfEncryptedEpgUrl)
          }
          val _tmpDisplayHost: String?
          if (_stmt.isNull(_columnIndexOfDisplayHost)) {
            _tmpDisplayHost = null
          } else {
            _tmpDisplayHost = _stmt.getText(_columnIndexOfDisplayHost)
          }
          val _tmpEpgEnabled: Boolean
          val _tmp: Int
          // Any non-zero stored value counts as true. For example, 1 and 2 both read as true and
          // only 0 reads as false, matching the 1/0 that the write adapters store.
          _tmp = _stmt.getLong(_columnIndexOfEpgEnabled).toInt()
          _tmpEpgEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastRefreshAt)) {
            _tmpLastRefreshAt = null
          } else {
            _tmpLastRefreshAt = _stmt.getLong(_columnIndexOfLastRefreshAt)
          }
          val _tmpLastEpgRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastEpgRefreshAt)) {
            _tmpLastEpgRefreshAt = null
          } else {
            _tmpLastEpgRefreshAt = _stmt.getLong(_columnIndexOfLastEpgRefreshAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLiveCount: Int
          // Counts are read as Long and narrowed to Int. toInt keeps only the low 32 bits, so a
          // stored 4294967297 would read as 1. Values written through this class always fit,
          // because they came from Ints.
          _tmpLiveCount = _stmt.getLong(_columnIndexOfLiveCount).toInt()
          val _tmpMovieCount: Int
          _tmpMovieCount = _stmt.getLong(_columnIndexOfMovieCount).toInt()
          val _tmpSeriesCount: Int
          _tmpSeriesCount = _stmt.getLong(_columnIndexOfSeriesCount).toInt()
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpManagedKey: String?
          if (_stmt.isNull(_columnIndexOfManagedKey)) {
            _tmpManagedKey = null
          } else {
            _tmpManagedKey = _stmt.getText(_columnIndexOfManagedKey)
          }
          val _tmpManagedHash: String?
          if (_stmt.isNull(_columnIndexOfManagedHash)) {
            _tmpManagedHash = null
          } else {
            _tmpManagedHash = _stmt.getText(_columnIndexOfManagedHash)
          }
          // Arguments are positional and must follow SourceEntity's constructor parameter order.
          // Two adjacent parameters of the same type, for example two nullable Strings, would
          // compile even if swapped, so keep this order exact when the entity changes.
          _item = SourceEntity(_tmpId,_tmpName,_tmpType,_tmpEncryptedUrl,_tmpFileUri,_tmpServer,_tmpUsername,_tmpEncryptedPassword,_tmpEncryptedEpgUrl,_tmpDisplayHost,_tmpEpgEnabled,_tmpCreatedAt,_tmpLastRefreshAt,_tmpLastEpgRefreshAt,_tmpLastError,_tmpLiveCount,_tmpMovieCount,_tmpSeriesCount,_tmpExpiresAt,_tmpManagedKey,_tmpManagedHash)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes a single row by id. It emits the current entity, or null when no row has that id, and
   * emits again after any write to the sources table, even one that touches other rows.
   */
  public override fun observe(id: Long): Flow<SourceEntity?> {
    val _sql: String = "SELECT * FROM sources WHERE id = ?"
    return createFlow(db, false, arrayOf("sources")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound before stepping; without a bound value SQLite compares against NULL and
        // matches no row.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfEncryptedUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedUrl")
        val _columnIndexOfFileUri: Int = getColumnIndexOrThrow(_stmt, "fileUri")
        val _columnIndexOfServer: Int = getColumnIndexOrThrow(_stmt, "server")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encryptedPassword")
        val _columnIndexOfEncryptedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedEpgUrl")
        val _columnIndexOfDisplayHost: Int = getColumnIndexOrThrow(_stmt, "displayHost")
        val _columnIndexOfEpgEnabled: Int = getColumnIndexOrThrow(_stmt, "epgEnabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshAt")
        val _columnIndexOfLastEpgRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastEpgRefreshAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLiveCount: Int = getColumnIndexOrThrow(_stmt, "liveCount")
        val _columnIndexOfMovieCount: Int = getColumnIndexOrThrow(_stmt, "movieCount")
        val _columnIndexOfSeriesCount: Int = getColumnIndexOrThrow(_stmt, "seriesCount")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfManagedKey: Int = getColumnIndexOrThrow(_stmt, "managedKey")
        val _columnIndexOfManagedHash: Int = getColumnIndexOrThrow(_stmt, "managedHash")
        val _result: SourceEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: SourceType
          _tmpType = __SourceType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpEncryptedUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedUrl)) {
            _tmpEncryptedUrl = null
          } else {
            _tmpEncryptedUrl = _stmt.getText(_columnIndexOfEncryptedUrl)
          }
          val _tmpFileUri: String?
          if (_stmt.isNull(_columnIndexOfFileUri)) {
            _tmpFileUri = null
          } else {
            _tmpFileUri = _stmt.getText(_columnIndexOfFileUri)
          }
          val _tmpServer: String?
          if (_stmt.isNull(_columnIndexOfServer)) {
            _tmpServer = null
          } else {
            _tmpServer = _stmt.getText(_columnIndexOfServer)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpEncryptedPassword: String?
          if (_stmt.isNull(_columnIndexOfEncryptedPassword)) {
            _tmpEncryptedPassword = null
          } else {
            _tmpEncryptedPassword = _stmt.getText(_columnIndexOfEncryptedPassword)
          }
          val _tmpEncryptedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedEpgUrl)) {
            _tmpEncryptedEpgUrl = null
          } else {
            _tmpEncryptedEpgUrl = _stmt.getText(_columnIndexOfEncryptedEpgUrl)
          }
          val _tmpDisplayHost: String?
          if (_stmt.isNull(_columnIndexOfDisplayHost)) {
            _tmpDisplayHost = null
          } else {
            _tmpDisplayHost = _stmt.getText(_columnIndexOfDisplayHost)
          }
          val _tmpEpgEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEpgEnabled).toInt()
          _tmpEpgEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastRefreshAt)) {
            _tmpLastRefreshAt = null
          } else {
            _tmpLastRefreshAt = _stmt.getLong(_columnIndexOfLastRefreshAt)
          }
          val _tmpLastEpgRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastEpgRefreshAt)) {
            _tmpLastEpgRefreshAt = null
          } else {
            _tmpLastEpgRefreshAt = _stmt.getLong(_columnIndexOfLastEpgRefreshAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLiveCount: Int
          _tmpLiveCount = _stmt.getLong(_columnIndexOfLiveCount).toInt()
          val _tmpMovieCount: Int
          _tmpMovieCount = _stmt.getLong(_columnIndexOfMovieCount).toInt()
          val _tmpSeriesCount: Int
          _tmpSeriesCount = _stmt.getLong(_columnIndexOfSeriesCount).toInt()
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpManagedKey: String?
          if (_stmt.isNull(_columnIndexOfManagedKey)) {
            _tmpManagedKey = null
          } else {
            _tmpManagedKey = _stmt.getText(_columnIndexOfManagedKey)
          }
          val _tmpManagedHash: String?
          if (_stmt.isNull(_columnIndexOfManagedHash)) {
            _tmpManagedHash = null
          } else {
            _tmpManagedHash = _stmt.getText(_columnIndexOfManagedHash)
          }
          _result = SourceEntity(_tmpId,_tmpName,_tmpType,_tmpEncryptedUrl,_tmpFileUri,_tmpServer,_tmpUsername,_tmpEncryptedPassword,_tmpEncryptedEpgUrl,_tmpDisplayHost,_tmpEpgEnabled,_tmpCreatedAt,_tmpLastRefreshAt,_tmpLastEpgRefreshAt,_tmpLastError,_tmpLiveCount,_tmpMovieCount,_tmpSeriesCount,_tmpExpiresAt,_tmpManagedKey,_tmpManagedHash)
        } else {
          // A null emission also occurs after the observed row is deleted, which lets collectors
          // detect removal.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot lookup of a single row by id, returning null when none matches. It shares its SQL and
   * row mapping with observe, but runs only once.
   */
  public override suspend fun get(id: Long): SourceEntity? {
    val _sql: String = "SELECT * FROM sources WHERE id = ?"
    // Runs as a read-only operation (true) without a transaction (false). Room can therefore use a
    // reader connection, and this call cannot write.
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfEncryptedUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedUrl")
        val _columnIndexOfFileUri: Int = getColumnIndexOrThrow(_stmt, "fileUri")
        val _columnIndexOfServer: Int = getColumnIndexOrThrow(_stmt, "server")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encryptedPassword")
        val _columnIndexOfEncryptedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedEpgUrl")
        val _columnIndexOfDisplayHost: Int = getColumnIndexOrThrow(_stmt, "displayHost")
        val _columnIndexOfEpgEnabled: Int = getColumnIndexOrThrow(_stmt, "epgEnabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshAt")
        val _columnIndexOfLastEpgRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastEpgRefreshAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLiveCount: Int = getColumnIndexOrThrow(_stmt, "liveCount")
        val _columnIndexOfMovieCount: Int = getColumnIndexOrThrow(_stmt, "movieCount")
        val _columnIndexOfSeriesCount: Int = getColumnIndexOrThrow(_stmt, "seriesCount")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfManagedKey: Int = getColumnIndexOrThrow(_stmt, "managedKey")
        val _columnIndexOfManagedHash: Int = getColumnIndexOrThrow(_stmt, "managedHash")
        val _result: SourceEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: SourceType
          _tmpType = __SourceType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpEncryptedUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedUrl)) {
            _tmpEncryptedUrl = null
          } else {
            _tmpEncryptedUrl = _stmt.getText(_columnIndexOfEncryptedUrl)
          }
          val _tmpFileUri: String?
          if (_stmt.isNull(_columnIndexOfFileUri)) {
            _tmpFileUri = null
          } else {
            _tmpFileUri = _stmt.getText(_columnIndexOfFileUri)
          }
          val _tmpServer: String?
          if (_stmt.isNull(_columnIndexOfServer)) {
            _tmpServer = null
          } else {
            _tmpServer = _stmt.getText(_columnIndexOfServer)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpEncryptedPassword: String?
          if (_stmt.isNull(_columnIndexOfEncryptedPassword)) {
            _tmpEncryptedPassword = null
          } else {
            _tmpEncryptedPassword = _stmt.getText(_columnIndexOfEncryptedPassword)
          }
          val _tmpEncryptedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedEpgUrl)) {
            _tmpEncryptedEpgUrl = null
          } else {
            _tmpEncryptedEpgUrl = _stmt.getText(_columnIndexOfEncryptedEpgUrl)
          }
          val _tmpDisplayHost: String?
          if (_stmt.isNull(_columnIndexOfDisplayHost)) {
            _tmpDisplayHost = null
          } else {
            _tmpDisplayHost = _stmt.getText(_columnIndexOfDisplayHost)
          }
          val _tmpEpgEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEpgEnabled).toInt()
          _tmpEpgEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastRefreshAt)) {
            _tmpLastRefreshAt = null
          } else {
            _tmpLastRefreshAt = _stmt.getLong(_columnIndexOfLastRefreshAt)
          }
          val _tmpLastEpgRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastEpgRefreshAt)) {
            _tmpLastEpgRefreshAt = null
          } else {
            _tmpLastEpgRefreshAt = _stmt.getLong(_columnIndexOfLastEpgRefreshAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLiveCount: Int
          _tmpLiveCount = _stmt.getLong(_columnIndexOfLiveCount).toInt()
          val _tmpMovieCount: Int
          _tmpMovieCount = _stmt.getLong(_columnIndexOfMovieCount).toInt()
          val _tmpSeriesCount: Int
          _tmpSeriesCount = _stmt.getLong(_columnIndexOfSeriesCount).toInt()
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpManagedKey: String?
          if (_stmt.isNull(_columnIndexOfManagedKey)) {
            _tmpManagedKey = null
          } else {
            _tmpManagedKey = _stmt.getText(_columnIndexOfManagedKey)
          }
          val _tmpManagedHash: String?
          if (_stmt.isNull(_columnIndexOfManagedHash)) {
            _tmpManagedHash = null
          } else {
            _tmpManagedHash = _stmt.getText(_columnIndexOfManagedHash)
          }
          _result = SourceEntity(_tmpId,_tmpName,_tmpType,_tmpEncryptedUrl,_tmpFileUri,_tmpServer,_tmpUsername,_tmpEncryptedPassword,_tmpEncryptedEpgUrl,_tmpDisplayHost,_tmpEpgEnabled,_tmpCreatedAt,_tmpLastRefreshAt,_tmpLastEpgRefreshAt,_tmpLastError,_tmpLiveCount,_tmpMovieCount,_tmpSeriesCount,_tmpExpiresAt,_tmpManagedKey,_tmpManagedHash)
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
   * One-shot read of every row, with the same mapping as observeAll. An empty table gives an empty
   * list.
   */
  public override suspend fun getAll(): List<SourceEntity> {
    // Has no ORDER BY, unlike observeAll, so row order is not guaranteed and callers that need a
    // stable order must sort the result themselves.
    val _sql: String = "SELECT * FROM sources"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfEncryptedUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedUrl")
        val _columnIndexOfFileUri: Int = getColumnIndexOrThrow(_stmt, "fileUri")
        val _columnIndexOfServer: Int = getColumnIndexOrThrow(_stmt, "server")
        val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
        val _columnIndexOfEncryptedPassword: Int = getColumnIndexOrThrow(_stmt, "encryptedPassword")
        val _columnIndexOfEncryptedEpgUrl: Int = getColumnIndexOrThrow(_stmt, "encryptedEpgUrl")
        val _columnIndexOfDisplayHost: Int = getColumnIndexOrThrow(_stmt, "displayHost")
        val _columnIndexOfEpgEnabled: Int = getColumnIndexOrThrow(_stmt, "epgEnabled")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfLastRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastRefreshAt")
        val _columnIndexOfLastEpgRefreshAt: Int = getColumnIndexOrThrow(_stmt, "lastEpgRefreshAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfLiveCount: Int = getColumnIndexOrThrow(_stmt, "liveCount")
        val _columnIndexOfMovieCount: Int = getColumnIndexOrThrow(_stmt, "movieCount")
        val _columnIndexOfSeriesCount: Int = getColumnIndexOrThrow(_stmt, "seriesCount")
        val _columnIndexOfExpiresAt: Int = getColumnIndexOrThrow(_stmt, "expiresAt")
        val _columnIndexOfManagedKey: Int = getColumnIndexOrThrow(_stmt, "managedKey")
        val _columnIndexOfManagedHash: Int = getColumnIndexOrThrow(_stmt, "managedHash")
        val _result: MutableList<SourceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SourceEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpType: SourceType
          _tmpType = __SourceType_stringToEnum(_stmt.getText(_columnIndexOfType))
          val _tmpEncryptedUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedUrl)) {
            _tmpEncryptedUrl = null
          } else {
            _tmpEncryptedUrl = _stmt.getText(_columnIndexOfEncryptedUrl)
          }
          val _tmpFileUri: String?
          if (_stmt.isNull(_columnIndexOfFileUri)) {
            _tmpFileUri = null
          } else {
            _tmpFileUri = _stmt.getText(_columnIndexOfFileUri)
          }
          val _tmpServer: String?
          if (_stmt.isNull(_columnIndexOfServer)) {
            _tmpServer = null
          } else {
            _tmpServer = _stmt.getText(_columnIndexOfServer)
          }
          val _tmpUsername: String?
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername)
          }
          val _tmpEncryptedPassword: String?
          if (_stmt.isNull(_columnIndexOfEncryptedPassword)) {
            _tmpEncryptedPassword = null
          } else {
            _tmpEncryptedPassword = _stmt.getText(_columnIndexOfEncryptedPassword)
          }
          val _tmpEncryptedEpgUrl: String?
          if (_stmt.isNull(_columnIndexOfEncryptedEpgUrl)) {
            _tmpEncryptedEpgUrl = null
          } else {
            _tmpEncryptedEpgUrl = _stmt.getText(_columnIndexOfEncryptedEpgUrl)
          }
          val _tmpDisplayHost: String?
          if (_stmt.isNull(_columnIndexOfDisplayHost)) {
            _tmpDisplayHost = null
          } else {
            _tmpDisplayHost = _stmt.getText(_columnIndexOfDisplayHost)
          }
          val _tmpEpgEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEpgEnabled).toInt()
          _tmpEpgEnabled = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpLastRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastRefreshAt)) {
            _tmpLastRefreshAt = null
          } else {
            _tmpLastRefreshAt = _stmt.getLong(_columnIndexOfLastRefreshAt)
          }
          val _tmpLastEpgRefreshAt: Long?
          if (_stmt.isNull(_columnIndexOfLastEpgRefreshAt)) {
            _tmpLastEpgRefreshAt = null
          } else {
            _tmpLastEpgRefreshAt = _stmt.getLong(_columnIndexOfLastEpgRefreshAt)
          }
          val _tmpLastError: String?
          if (_stmt.isNull(_columnIndexOfLastError)) {
            _tmpLastError = null
          } else {
            _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          }
          val _tmpLiveCount: Int
          _tmpLiveCount = _stmt.getLong(_columnIndexOfLiveCount).toInt()
          val _tmpMovieCount: Int
          _tmpMovieCount = _stmt.getLong(_columnIndexOfMovieCount).toInt()
          val _tmpSeriesCount: Int
          _tmpSeriesCount = _stmt.getLong(_columnIndexOfSeriesCount).toInt()
          val _tmpExpiresAt: Long?
          if (_stmt.isNull(_columnIndexOfExpiresAt)) {
            _tmpExpiresAt = null
          } else {
            _tmpExpiresAt = _stmt.getLong(_columnIndexOfExpiresAt)
          }
          val _tmpManagedKey: String?
          if (_stmt.isNull(_columnIndexOfManagedKey)) {
            _tmpManagedKey = null
          } else {
            _tmpManagedKey = _stmt.getText(_columnIndexOfManagedKey)
          }
          val _tmpManagedHash: String?
          if (_stmt.isNull(_columnIndexOfManagedHash)) {
            _tmpManagedHash = null
          } else {
            _tmpManagedHash = _stmt.getText(_columnIndexOfManagedHash)
          }
          _item = SourceEntity(_tmpId,_tmpName,_tmpType,_tmpEncryptedUrl,_tmpFileUri,_tmpServer,_tmpUsername,_tmpEncryptedPassword,_tmpEncryptedEpgUrl,_tmpDisplayHost,_tmpEpgEnabled,_tmpCreatedAt,_tmpLastRefreshAt,_tmpLastEpgRefreshAt,_tmpLastError,_tmpLiveCount,_tmpMovieCount,_tmpSeriesCount,_tmpExpiresAt,_tmpManagedKey,_tmpManagedHash)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the name column of one row, leaving all other columns alone. An unknown id
   * updates nothing and raises no error.
   */
  public override suspend fun rename(id: Long, name: String) {
    val _sql: String = "UPDATE sources SET name = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders are bound in SQL order: 1 is the new name and 2 is the id in the WHERE
        // clause.
        _stmt.bindText(_argIndex, name)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // A single step executes the UPDATE; the affected-row count is not checked. The write runs
        // inside a transaction, and the table change wakes observers of sources.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes or clears lastError for one row. Passing null stores SQL NULL, which reads back as a
   * null lastError, and an unknown id changes nothing.
   */
  public override suspend fun setError(id: Long, error: String?) {
    val _sql: String = "UPDATE sources SET lastError = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null error needs bindNull, because bindText takes a non-null String.
        if (error == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, error)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores the given time in lastEpgRefreshAt for one row. The time is written as passed, with no
   * comparison against the previous value, and there is no way here to reset it to null.
   */
  public override suspend fun setEpgRefreshed(id: Long, at: Long) {
    val _sql: String = "UPDATE sources SET lastEpgRefreshAt = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with this id; an unknown id deletes nothing and raises no error. observe flows
   * for that id then emit null, and list flows emit without the row.
   */
  public override suspend fun delete(id: Long) {
    val _sql: String = "DELETE FROM sources WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // One step runs the DELETE inside a transaction, and the change to sources triggers every
        // flow created with that table name.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The when has no else branch and covers each SourceType constant. Adding a constant to the enum
   * makes this fail to compile until a mapping is added, and that mapping must also be added to
   * the reverse function below.
   */
  private fun __SourceType_enumToString(_value: SourceType): String = when (_value) {
    SourceType.M3U_URL -> "M3U_URL"
    SourceType.M3U_FILE -> "M3U_FILE"
    SourceType.XTREAM -> "XTREAM"
  }

  /**
   * Matching is exact and case-sensitive: M3U_FILE maps to SourceType.M3U_FILE, but m3u_file or
   * any other unknown text throws IllegalArgumentException. The exception reaches the caller of
   * get or getAll, or the collector of a flow.
   */
  private fun __SourceType_stringToEnum(_value: String): SourceType = when (_value) {
    "M3U_URL" -> SourceType.M3U_URL
    "M3U_FILE" -> SourceType.M3U_FILE
    "XTREAM" -> SourceType.XTREAM
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Room reads this list from the companion to learn which type converters the DAO needs.
   */
  public companion object {
    /**
     * Returns no converter classes, because the only non-primitive column, the SourceType, is
     * converted by the private helpers above instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
