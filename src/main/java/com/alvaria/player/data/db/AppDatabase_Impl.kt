/*
 * Implements the Room database for the player by creating, validating and opening a SQLite schema
 * of six tables: sources, categories, channels, favorites, history and epg_programs. All rows
 * except those in sources point back to a source, and deleting a source cascades to them. When a
 * database is opened, Room calls the delegate from createOpenDelegate to create the tables on a
 * fresh file, to drop them for a destructive reset, or to check an existing file column by column
 * against the expected layout. After the open, foreign keys are switched on for the connection and
 * the invalidation tracker starts watching the six tables. Each DAO is built lazily on first
 * request and shares this database instance, and table names appear identically in the DDL, the
 * validation step, the tracker and the clear call.
 */
package com.alvaria.player.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "ArrayInDataClass", "UNCHECKED_CAST", "UNREACHABLE_CODE", "DEPRECATION"])
internal class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO is built only on its first accessor call, by Kotlin's default synchronized lazy, so
     * every caller, across all threads, gets the same instance tied to this database. The same
     * pattern repeats for the other five DAOs below.
     */
    private val _sourceDao: Lazy<SourceDao> = lazy {
        SourceDao_Impl(db = this@AppDatabase_Impl)
    }

    private val _categoryDao: Lazy<CategoryDao> = lazy {
        CategoryDao_Impl(__db = this@AppDatabase_Impl)
    }

    private val _channelDao: Lazy<ChannelDao> = lazy {
        ChannelDao_Impl(__db = this@AppDatabase_Impl)
    }

    private val _favoriteDao: Lazy<FavoriteDao> = lazy {
        FavoriteDao_Impl(__db = this@AppDatabase_Impl)
    }

    private val _historyDao: Lazy<HistoryDao> = lazy {
        HistoryDao_Impl(__db = this@AppDatabase_Impl)
    }

    /**
     * As with the other lazies, nothing is constructed when the database opens; a DAO that is
     * never requested is never created.
     */
    private val _epgDao: Lazy<EpgDao> = lazy {
        EpgDao_Impl(__db = this@AppDatabase_Impl)
    }

    /**
     * Room calls this during open to get the callbacks that create, drop, validate and configure
     * the schema; the delegate it returns holds no state of its own beyond the three constructor
     * values.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        // The first argument, 4, is the schema version compared with the database file's stored
        // version to decide whether migration is needed. The second is the identity hash written
        // into room_master_table and checked on each open, and the third is an older-form hash
        // also accepted on that check.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "7ca7361ba2dd839c99778d010265bf68", "3fcceab61e4f4e9884e4bc97f0257e06") {
            // Runs only on a brand-new database file. Every statement uses IF NOT EXISTS, so a
            // repeated run leaves existing tables alone, and sources is created before the tables
            // whose foreign keys name it.
            override public fun createAllTables(connection: SQLiteConnection) {
                // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the
                // highest row is deleted, so a stale sourceId kept elsewhere cannot silently match
                // a newer source.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `sources` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `encryptedUrl` TEXT, `fileUri` TEXT, `server` TEXT, `username` TEXT, `encryptedPassword` TEXT, `encryptedEpgUrl` TEXT, `displayHost` TEXT, `epgEnabled` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `lastRefreshAt` INTEGER, `lastEpgRefreshAt` INTEGER, `lastError` TEXT, `liveCount` INTEGER NOT NULL, `movieCount` INTEGER NOT NULL, `seriesCount` INTEGER NOT NULL, `expiresAt` INTEGER, `managedKey` TEXT, `managedHash` TEXT)")
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `remoteId` TEXT NOT NULL, `name` TEXT NOT NULL, `position` INTEGER NOT NULL, FOREIGN KEY(`sourceId`) REFERENCES `sources`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Column order matters here: the index serves lookups by sourceId alone, by
                // sourceId plus kind, and by sourceId plus kind ordered by position, but not by
                // kind alone.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_categories_sourceId_kind_position` ON `categories` (`sourceId`, `kind`, `position`)")
                // categoryId is nullable and has no foreign key, so deleting a category leaves its
                // channels in place with a dangling id. The DEFAULT 0 on french lets inserts that
                // omit that column still succeed, and this default must stay in step with the
                // validation entry for french.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `categoryId` INTEGER, `streamKey` TEXT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT, `tvgId` TEXT, `containerExt` TEXT, `userAgent` TEXT, `referrer` TEXT, `position` INTEGER NOT NULL, `rating` TEXT, `plot` TEXT, `added` INTEGER, `backdropUrl` TEXT, `genre` TEXT, `year` TEXT, `french` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`sourceId`) REFERENCES `sources`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_kind_position` ON `channels` (`sourceId`, `kind`, `position`)")
                // Lets channels of one category be read already sorted by position; rows whose
                // categoryId is null are also stored in this index under null.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_channels_categoryId_position` ON `channels` (`categoryId`, `position`)")
                // Not unique, so the same sourceId, kind and streamKey triple may appear on
                // several channel rows, unlike favorites and history, where that triple is the
                // primary key.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_kind_streamKey` ON `channels` (`sourceId`, `kind`, `streamKey`)")
                // Serves lookups of channels by tvgId within one source; null tvgId values are
                // indexed as well.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_tvgId` ON `channels` (`sourceId`, `tvgId`)")
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_kind_added` ON `channels` (`sourceId`, `kind`, `added`)")
                // Placing french before position lets a query filtered on sourceId, kind and
                // french read rows in position order without a separate sort.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_kind_french_position` ON `channels` (`sourceId`, `kind`, `french`, `position`)")
                // The composite primary key allows one favorite per sourceId, kind and streamKey;
                // inserting a second row with the same triple violates the key. The name, logo and
                // other fields are stored here directly, so a favorite keeps its display data even
                // if the matching channel row is replaced.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `favorites` (`sourceId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `streamKey` TEXT NOT NULL, `name` TEXT NOT NULL, `logoUrl` TEXT, `tvgId` TEXT, `containerExt` TEXT, `categoryId` INTEGER, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`sourceId`, `kind`, `streamKey`), FOREIGN KEY(`sourceId`) REFERENCES `sources`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Uses the same composite key as favorites, so each stream has at most one history
                // row per source. positionMs and durationMs are NOT NULL, so a writer must supply
                // numbers even when the duration is unknown.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `history` (`sourceId` INTEGER NOT NULL, `kind` TEXT NOT NULL, `streamKey` TEXT NOT NULL, `name` TEXT NOT NULL, `subtitle` TEXT, `logoUrl` TEXT, `tvgId` TEXT, `containerExt` TEXT, `categoryId` INTEGER, `watchedAt` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, PRIMARY KEY(`sourceId`, `kind`, `streamKey`), FOREIGN KEY(`sourceId`) REFERENCES `sources`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // A single-column index on watchedAt, so ordering or range filters on watch time
                // across all sources can use it.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_history_watchedAt` ON `history` (`watchedAt`)")
                // channelId is plain TEXT with no foreign key to channels, so programme rows are
                // linked to channels only by matching values in queries, and they cascade only
                // from sources.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS `epg_programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourceId` INTEGER NOT NULL, `channelId` TEXT NOT NULL, `start` INTEGER NOT NULL, `stop` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT, FOREIGN KEY(`sourceId`) REFERENCES `sources`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
                // Supports fetching one channel's programmes within a source in start order, or
                // from a start time onward.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_epg_programs_sourceId_channelId_start` ON `epg_programs` (`sourceId`, `channelId`, `start`)")
                // Supports per-source filters on stop, for example finding programmes whose stop
                // time has already passed.
                connection.execSQL(sql = "CREATE INDEX IF NOT EXISTS `index_epg_programs_sourceId_stop` ON `epg_programs` (`sourceId`, `stop`)")
                // Room's bookkeeping table, holding the identity hash that is later compared with
                // the hash passed to the delegate.
                connection.execSQL(sql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The fixed id with INSERT OR REPLACE keeps exactly one row, so re-running
                // creation overwrites the stored hash instead of adding a row.
                connection.execSQL(sql = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ca7361ba2dd839c99778d010265bf68')")
            }

            // Used when Room rebuilds the schema destructively. Indexes vanish with their tables,
            // while room_master_table is not dropped here; its row is overwritten by the following
            // createAllTables call.
            override public fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL(sql = "DROP TABLE IF EXISTS `sources`")
                connection.execSQL(sql = "DROP TABLE IF EXISTS `categories`")
                connection.execSQL(sql = "DROP TABLE IF EXISTS `channels`")
                connection.execSQL(sql = "DROP TABLE IF EXISTS `favorites`")
                connection.execSQL(sql = "DROP TABLE IF EXISTS `history`")
                connection.execSQL(sql = "DROP TABLE IF EXISTS `epg_programs`")
            }

            // Left empty, so a new database starts with no rows in any table.
            public override fun onCreate(connection: SQLiteConnection) {
            }

            // foreign_keys is a per-connection SQLite setting and is off by default, so it must be
            // set on every open or the CASCADE rules above are silently ignored. The tracker is
            // initialised on the same connection so that later writes to the six tables can be
            // observed.
            public override fun onOpen(connection: SQLiteConnection) {
                connection.execSQL(sql = "PRAGMA foreign_keys = ON")
                internalInitInvalidationTracker(connection = connection)
            }

            // Removes Room's FTS content-sync triggers before any migration runs; none of the
            // tables created here are FTS tables.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // No work after migrations; validation of the resulting schema happens in
            // onValidateSchema.
            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // Builds the expected TableInfo for each table, reads the real one from the connection
            // and compares them, stopping at the first table that differs. Tables are checked in
            // the order sources, categories, channels, favorites, history, epg_programs. A
            // mismatch returns isValid false with an expected-versus-found message, which Room
            // then raises as an error, so any DDL change above needs a matching change here.
            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                // Columns are keyed by name. primaryKeyPosition 1 marks id as the sole key column,
                // and 0 means a column is not part of the key.
                val _columnsSources: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsSources.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("type", TableInfo.Column(name = "type", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("encryptedUrl", TableInfo.Column(name = "encryptedUrl", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("fileUri", TableInfo.Column(name = "fileUri", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("server", TableInfo.Column(name = "server", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("username", TableInfo.Column(name = "username", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("encryptedPassword", TableInfo.Column(name = "encryptedPassword", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("encryptedEpgUrl", TableInfo.Column(name = "encryptedEpgUrl", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("displayHost", TableInfo.Column(name = "displayHost", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("epgEnabled", TableInfo.Column(name = "epgEnabled", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("createdAt", TableInfo.Column(name = "createdAt", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("lastRefreshAt", TableInfo.Column(name = "lastRefreshAt", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("lastEpgRefreshAt", TableInfo.Column(name = "lastEpgRefreshAt", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("lastError", TableInfo.Column(name = "lastError", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("liveCount", TableInfo.Column(name = "liveCount", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("movieCount", TableInfo.Column(name = "movieCount", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("seriesCount", TableInfo.Column(name = "seriesCount", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("expiresAt", TableInfo.Column(name = "expiresAt", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("managedKey", TableInfo.Column(name = "managedKey", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsSources.put("managedHash", TableInfo.Column(name = "managedHash", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                // Both sets for sources are empty, so the expected table has no foreign keys and
                // no indexes; an index added to sources in the database file without a matching
                // entry here makes the comparison fail.
                val _foreignKeysSources: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesSources: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoSources: TableInfo = TableInfo(name = "sources", columns = _columnsSources, foreignKeys = _foreignKeysSources, indices = _indicesSources)
                val _existingSources: TableInfo = read(connection = connection, tableName = "sources")
                // A mismatch in type, nullability, key position or foreign keys fails the
                // comparison; for example, a migration that made name nullable would stop the open
                // here.
                if (!_infoSources.equals(other = _existingSources)) {
                    // The message names the table and its entity class and prints both layouts, so
                    // the differing column or index can be read off directly.
                    return RoomOpenDelegate.ValidationResult(isValid = false, expectedFoundMsg = "sources(com.alvaria.player.data.db.SourceEntity).\n" + " Expected:\n" + _infoSources + "\n" + " Found:\n" + _existingSources)
                }
                val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCategories.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("sourceId", TableInfo.Column(name = "sourceId", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("kind", TableInfo.Column(name = "kind", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("remoteId", TableInfo.Column(name = "remoteId", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsCategories.put("position", TableInfo.Column(name = "position", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                // The expected rule must match the DDL exactly, including onUpdate NO ACTION and
                // onDelete CASCADE; a migration that recreates categories without the cascade
                // fails here.
                _foreignKeysCategories.add(TableInfo.ForeignKey(referenceTable = "sources", onDelete = "CASCADE", onUpdate = "NO ACTION", columnNames = listOf("sourceId"), referenceColumnNames = listOf("id")))
                val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
                // The expected index name, uniqueness, column order and ASC orders all have to
                // match the CREATE INDEX statement in createAllTables.
                _indicesCategories.add(TableInfo.Index(name = "index_categories_sourceId_kind_position", unique = false, columns = listOf("sourceId", "kind", "position"), orders = listOf("ASC", "ASC", "ASC")))
                val _infoCategories: TableInfo = TableInfo(name = "categories", columns = _columnsCategories, foreignKeys = _foreignKeysCategories, indices = _indicesCategories)
                val _existingCategories: TableInfo = read(connection = connection, tableName = "categories")
                if (!_infoCategories.equals(other = _existingCategories)) {
                    return RoomOpenDelegate.ValidationResult(isValid = false, expectedFoundMsg = "categories(com.alvaria.player.data.db.CategoryEntity).\n" + " Expected:\n" + _infoCategories + "\n" + " Found:\n" + _existingCategories)
                }
                val _columnsChannels: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsChannels.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("sourceId", TableInfo.Column(name = "sourceId", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("kind", TableInfo.Column(name = "kind", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("categoryId", TableInfo.Column(name = "categoryId", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("streamKey", TableInfo.Column(name = "streamKey", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("logoUrl", TableInfo.Column(name = "logoUrl", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("tvgId", TableInfo.Column(name = "tvgId", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("containerExt", TableInfo.Column(name = "containerExt", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("userAgent", TableInfo.Column(name = "userAgent", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("referrer", TableInfo.Column(name = "referrer", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("position", TableInfo.Column(name = "position", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("rating", TableInfo.Column(name = "rating", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("plot", TableInfo.Column(name = "plot", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("added", TableInfo.Column(name = "added", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("backdropUrl", TableInfo.Column(name = "backdropUrl", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("genre", TableInfo.Column(name = "genre", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsChannels.put("year", TableInfo.Column(name = "year", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                // defaultValue "0" mirrors DEFAULT 0 in the channels DDL. If a migration added
                // french with no default or a different one, validation would report channels as
                // invalid even though the column exists.
                _columnsChannels.put("french", TableInfo.Column(name = "french", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = "0", createdFrom = TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysChannels: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                // Like the other child tables, channels has exactly one foreign key, to sources;
                // categoryId is not listed because it has none.
                _foreignKeysChannels.add(TableInfo.ForeignKey(referenceTable = "sources", onDelete = "CASCADE", onUpdate = "NO ACTION", columnNames = listOf("sourceId"), referenceColumnNames = listOf("id")))
                val _indicesChannels: MutableSet<TableInfo.Index> = mutableSetOf()
                // All six channel indexes are listed here, so dropping or renaming one in the
                // database file makes validation fail.
                _indicesChannels.add(TableInfo.Index(name = "index_channels_sourceId_kind_position", unique = false, columns = listOf("sourceId", "kind", "position"), orders = listOf("ASC", "ASC", "ASC")))
                _indicesChannels.add(TableInfo.Index(name = "index_channels_categoryId_position", unique = false, columns = listOf("categoryId", "position"), orders = listOf("ASC", "ASC")))
                _indicesChannels.add(TableInfo.Index(name = "index_channels_sourceId_kind_streamKey", unique = false, columns = listOf("sourceId", "kind", "streamKey"), orders = listOf("ASC", "ASC", "ASC")))
                _indicesChannels.add(TableInfo.Index(name = "index_channels_sourceId_tvgId", unique = false, columns = listOf("sourceId", "tvgId"), orders = listOf("ASC", "ASC")))
                _indicesChannels.add(TableInfo.Index(name = "index_channels_sourceId_kind_added", unique = false, columns = listOf("sourceId", "kind", "added"), orders = listOf("ASC", "ASC", "ASC")))
                _indicesChannels.add(TableInfo.Index(name = "index_channels_sourceId_kind_french_position", unique = false, columns = listOf("sourceId", "kind", "french", "position"), orders = listOf("ASC", "ASC", "ASC", "ASC")))
                val _infoChannels: TableInfo = TableInfo(name = "channels", columns = _columnsChannels, foreignKeys = _foreignKeysChannels, indices = _indicesChannels)
                val _existingChannels: TableInfo = read(connection = connection, tableName = "channels")
                if (!_infoChannels.equals(other = _existingChannels)) {
                    return RoomOpenDelegate.ValidationResult(isValid = false, expectedFoundMsg = "channels(com.alvaria.player.data.db.ChannelEntity).\n" + " Expected:\n" + _infoChannels + "\n" + " Found:\n" + _existingChannels)
                }
                val _columnsFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // Positions 1, 2 and 3 on sourceId, kind and streamKey encode the order of PRIMARY
                // KEY(sourceId, kind, streamKey); swapping them in either place breaks the match.
                _columnsFavorites.put("sourceId", TableInfo.Column(name = "sourceId", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("kind", TableInfo.Column(name = "kind", type = "TEXT", notNull = true, primaryKeyPosition = 2, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("streamKey", TableInfo.Column(name = "streamKey", type = "TEXT", notNull = true, primaryKeyPosition = 3, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("logoUrl", TableInfo.Column(name = "logoUrl", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("tvgId", TableInfo.Column(name = "tvgId", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("containerExt", TableInfo.Column(name = "containerExt", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("categoryId", TableInfo.Column(name = "categoryId", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsFavorites.put("addedAt", TableInfo.Column(name = "addedAt", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysFavorites.add(TableInfo.ForeignKey(referenceTable = "sources", onDelete = "CASCADE", onUpdate = "NO ACTION", columnNames = listOf("sourceId"), referenceColumnNames = listOf("id")))
                val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
                // Favorites expects no named indexes; its lookups rely on the composite primary
                // key.
                val _infoFavorites: TableInfo = TableInfo(name = "favorites", columns = _columnsFavorites, foreignKeys = _foreignKeysFavorites, indices = _indicesFavorites)
                val _existingFavorites: TableInfo = read(connection = connection, tableName = "favorites")
                if (!_infoFavorites.equals(other = _existingFavorites)) {
                    return RoomOpenDelegate.ValidationResult(isValid = false, expectedFoundMsg = "favorites(com.alvaria.player.data.db.FavoriteEntity).\n" + " Expected:\n" + _infoFavorites + "\n" + " Found:\n" + _existingFavorites)
                }
                val _columnsHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
                // History uses the same three-part key positions as favorites, in the same order.
                _columnsHistory.put("sourceId", TableInfo.Column(name = "sourceId", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("kind", TableInfo.Column(name = "kind", type = "TEXT", notNull = true, primaryKeyPosition = 2, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("streamKey", TableInfo.Column(name = "streamKey", type = "TEXT", notNull = true, primaryKeyPosition = 3, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("name", TableInfo.Column(name = "name", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("subtitle", TableInfo.Column(name = "subtitle", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("logoUrl", TableInfo.Column(name = "logoUrl", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("tvgId", TableInfo.Column(name = "tvgId", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("containerExt", TableInfo.Column(name = "containerExt", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("categoryId", TableInfo.Column(name = "categoryId", type = "INTEGER", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("watchedAt", TableInfo.Column(name = "watchedAt", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("positionMs", TableInfo.Column(name = "positionMs", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsHistory.put("durationMs", TableInfo.Column(name = "durationMs", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysHistory.add(TableInfo.ForeignKey(referenceTable = "sources", onDelete = "CASCADE", onUpdate = "NO ACTION", columnNames = listOf("sourceId"), referenceColumnNames = listOf("id")))
                val _indicesHistory: MutableSet<TableInfo.Index> = mutableSetOf()
                // The only history index expected, mirroring index_history_watchedAt in the DDL.
                _indicesHistory.add(TableInfo.Index(name = "index_history_watchedAt", unique = false, columns = listOf("watchedAt"), orders = listOf("ASC")))
                val _infoHistory: TableInfo = TableInfo(name = "history", columns = _columnsHistory, foreignKeys = _foreignKeysHistory, indices = _indicesHistory)
                val _existingHistory: TableInfo = read(connection = connection, tableName = "history")
                if (!_infoHistory.equals(other = _existingHistory)) {
                    return RoomOpenDelegate.ValidationResult(isValid = false, expectedFoundMsg = "history(com.alvaria.player.data.db.HistoryEntity).\n" + " Expected:\n" + _infoHistory + "\n" + " Found:\n" + _existingHistory)
                }
                val _columnsEpgPrograms: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsEpgPrograms.put("id", TableInfo.Column(name = "id", type = "INTEGER", notNull = true, primaryKeyPosition = 1, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsEpgPrograms.put("sourceId", TableInfo.Column(name = "sourceId", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsEpgPrograms.put("channelId", TableInfo.Column(name = "channelId", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsEpgPrograms.put("start", TableInfo.Column(name = "start", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsEpgPrograms.put("stop", TableInfo.Column(name = "stop", type = "INTEGER", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsEpgPrograms.put("title", TableInfo.Column(name = "title", type = "TEXT", notNull = true, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                _columnsEpgPrograms.put("description", TableInfo.Column(name = "description", type = "TEXT", notNull = false, primaryKeyPosition = 0, defaultValue = null, createdFrom = TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysEpgPrograms: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                _foreignKeysEpgPrograms.add(TableInfo.ForeignKey(referenceTable = "sources", onDelete = "CASCADE", onUpdate = "NO ACTION", columnNames = listOf("sourceId"), referenceColumnNames = listOf("id")))
                val _indicesEpgPrograms: MutableSet<TableInfo.Index> = mutableSetOf()
                // The two programme indexes must match the DDL in name and column order, including
                // start last in the first and stop last in the second.
                _indicesEpgPrograms.add(TableInfo.Index(name = "index_epg_programs_sourceId_channelId_start", unique = false, columns = listOf("sourceId", "channelId", "start"), orders = listOf("ASC", "ASC", "ASC")))
                _indicesEpgPrograms.add(TableInfo.Index(name = "index_epg_programs_sourceId_stop", unique = false, columns = listOf("sourceId", "stop"), orders = listOf("ASC", "ASC")))
                val _infoEpgPrograms: TableInfo = TableInfo(name = "epg_programs", columns = _columnsEpgPrograms, foreignKeys = _foreignKeysEpgPrograms, indices = _indicesEpgPrograms)
                val _existingEpgPrograms: TableInfo = read(connection = connection, tableName = "epg_programs")
                if (!_infoEpgPrograms.equals(other = _existingEpgPrograms)) {
                    return RoomOpenDelegate.ValidationResult(isValid = false, expectedFoundMsg = "epg_programs(com.alvaria.player.data.db.EpgProgramEntity).\n" + " Expected:\n" + _infoEpgPrograms + "\n" + " Found:\n" + _existingEpgPrograms)
                }
                // Reached only when all six tables matched, letting Room finish opening the
                // database.
                return RoomOpenDelegate.ValidationResult(isValid = true, expectedFoundMsg = null)
            }
        }
        return _openDelegate
    }

    /**
     * Registers the six tables for change tracking, so observers of queries on them are notified
     * after writes. Both maps are empty because the schema has no FTS shadow tables and no views.
     */
    public override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        return InvalidationTracker(database = this, shadowTablesMap = _shadowTablesMap, viewTables = _viewTables, tableNames = *arrayOf("sources", "categories", "channels", "favorites", "history", "epg_programs"))
    }

    /**
     * Deletes every row from the six tables while keeping the schema. Passing true tells Room the
     * schema has foreign keys, so it defers foreign-key checks during the clear and the order of
     * the table deletes does not cause constraint failures.
     */
    public override fun clearAllTables() {
        super.performClear(true, "sources", "categories", "channels", "favorites", "history", "epg_programs")
    }

    /**
     * Maps each DAO interface to the type converters its implementation reports needing, which
     * Room checks against the converters supplied when the database was built.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        _typeConvertersMap.put(SourceDao::class, SourceDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(ChannelDao::class, ChannelDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(HistoryDao::class, HistoryDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(EpgDao::class, EpgDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * Returns an empty set, so no auto-migration spec instances must be provided when building the
     * database.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so this class contributes no automatic migration steps between schema
     * versions.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    /**
     * Each accessor returns the lazy value, so repeated calls give the same DAO object rather than
     * a new one.
     */
    public override fun sourceDao(): SourceDao = _sourceDao.value

    public override fun categoryDao(): CategoryDao = _categoryDao.value

    public override fun channelDao(): ChannelDao = _channelDao.value

    public override fun favoriteDao(): FavoriteDao = _favoriteDao.value

    public override fun historyDao(): HistoryDao = _historyDao.value

    public override fun epgDao(): EpgDao = _epgDao.value
}
