/*
 * Declares the Room database over six entity tables at schema version 4, exposes one DAO per
 * table, and holds the migrations that carry an on-disk database from version 1 to 4; each
 * migration only adds columns or indexes, so stored rows survive the upgrade.
 */
package com.alvaria.player.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A version bump needs a Migration from the previous number, and these migrations run only when
 * they are registered on the database builder.
 */
@Database(
    entities = [
        SourceEntity::class,
        CategoryEntity::class,
        ChannelEntity::class,
        FavoriteEntity::class,
        HistoryEntity::class,
        EpgProgramEntity::class,
    ],
    version = 4,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sourceDao(): SourceDao
    abstract fun categoryDao(): CategoryDao
    abstract fun channelDao(): ChannelDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun historyDao(): HistoryDao
    abstract fun epgDao(): EpgDao

    companion object {
        /** v1 → v2: backdrop artwork, VOD genre/year and a "newly added" column. */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Columns added here are nullable, so existing channel rows read NULL for added,
                // backdropUrl, genre and year.
                db.execSQL("ALTER TABLE `channels` ADD COLUMN `added` INTEGER")
                db.execSQL("ALTER TABLE `channels` ADD COLUMN `backdropUrl` TEXT")
                db.execSQL("ALTER TABLE `channels` ADD COLUMN `genre` TEXT")
                db.execSQL("ALTER TABLE `channels` ADD COLUMN `year` TEXT")
                // Room checks the opened schema against the entity definitions, so this index name
                // and column order have to match what the channel entity declares.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_kind_added` " +
                        "ON `channels` (`sourceId`, `kind`, `added`)",
                )
            }
        }

        /** v2 → v3: the "french" channel flag and its index. */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite only allows adding a NOT NULL column when it has a default, so every
                // existing channel starts as non-French (0).
                db.execSQL("ALTER TABLE `channels` ADD COLUMN `french` INTEGER NOT NULL DEFAULT 0")
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_channels_sourceId_kind_french_position` " +
                        "ON `channels` (`sourceId`, `kind`, `french`, `position`)",
                )
            }
        }

        /** v3 → v4: managed key and hash columns on sources. */
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE `sources` ADD COLUMN `managedKey` TEXT")
                db.execSQL("ALTER TABLE `sources` ADD COLUMN `managedHash` TEXT")
            }
        }
    }
}
