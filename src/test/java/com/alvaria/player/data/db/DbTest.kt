/*
 * Checks each DAO and the schema migration against the database exactly as AppModule opens it,
 * which is a file on disk rather than an in-memory instance. Each test inserts rows through the
 * small builders `source` and `channel`, then reads them back through the DAO's query, Flow or
 * PagingSource. Flows are read with `first()` and paging sources through `names()`, so every
 * assertion sees one snapshot. Because the database is a file, one test can close it, edit it with
 * raw SQL, and reopen it. `close` then shuts whichever instance `db` holds last.
 */
package com.alvaria.player.data.db

import android.database.sqlite.SQLiteDatabase
import androidx.paging.PagingSource
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.ContentKind.LIVE
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.di.AppModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The database as AppModule builds it (file, real migrations), one test per DAO. */
@RunWith(RobolectricTestRunner::class)
class DbTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This is a var because `version1FileOpensThroughMigrations` closes this instance and assigns
     * a reopened one, and `close` must shut the reopened one.
     */
    private var db = AppModule.database(context)

    @After
    fun close() = db.close()

    /**
     * Returns the id that the insert yields, so tests can pass it on as a foreign key; `createdAt`
     * lets a test decide the sort order.
     */
    private suspend fun source(name: String = "S", createdAt: Long = 0) =
        db.sourceDao().insert(SourceEntity(name = name, type = SourceType.M3U_URL, createdAt = createdAt))

    /**
     * The only fields set are source, category, position, the French flag and the name, which
     * doubles as the stream key; every other field is null.
     */
    private fun channel(src: Long, name: String, position: Int, category: Long? = null, french: Boolean = false) =
        ChannelEntity(sourceId = src, kind = LIVE, categoryId = category, streamKey = name, name = name, logoUrl = null, tvgId = null,
            containerExt = null, userAgent = null, referrer = null, position = position, french = french)

    /**
     * Runs one refresh load with no key and a page size of 20 and casts the result to Page, so an
     * error result fails the test with a ClassCastException; 20 is more than any test inserts.
     */
    private suspend fun PagingSource<Int, ChannelEntity>.names() =
        (load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).data.map { it.name }

    @Test
    fun sourceDao() = runBlocking {
        // "A" gets createdAt 2 and "B" gets 1, so after the rename the list must read B before
        // Salon.
        val a = source("A", 2)
        val b = source("B", 1)
        db.sourceDao().rename(a, "Salon")
        db.sourceDao().setError(a, "HTTP 500")
        assertEquals(listOf("B", "Salon"), db.sourceDao().observeAll().first().map { it.name })
        assertEquals("HTTP 500", db.sourceDao().get(a)!!.lastError)
        // Deleting "B" must make its observer emit null rather than keep the old row.
        db.sourceDao().delete(b)
        assertNull(db.sourceDao().observe(b).first())
    }

    @Test
    fun categoryDao() = runBlocking {
        val src = source()
        // `insertAll` returns the new ids in input order, and the destructuring keeps only the
        // first one, the id of "Info" at position 1; "Vide" at position 0 gets no channels.
        val (full) = db.categoryDao().insertAll(listOf("Info" to 1, "Vide" to 0).map { (n, p) -> CategoryEntity(sourceId = src, kind = LIVE, remoteId = n, name = n, position = p) })
        db.channelDao().insertAll(listOf(channel(src, "TF1", 0, full, french = true), channel(src, "BBC", 1, full)))
        // With the flag false, "Vide" still appears with a count of 0 and comes first by position,
        // and "Info" counts both of its channels.
        assertEquals(listOf("Vide" to 0, "Info" to 2), db.categoryDao().observe(src, LIVE, false).first().map { it.category.name to it.channelCount })
        // With the flag true, only the one French channel is counted, and the category with no
        // matching channel is dropped.
        assertEquals(listOf("Info" to 1), db.categoryDao().observe(src, LIVE, true).first().map { it.category.name to it.channelCount })
        assertEquals(listOf(full), db.categoryDao().observeNonEmpty(src, LIVE, -1, false).first().map { it.id })
    }

    @Test
    fun channelDao() = runBlocking {
        val src = source()
        val other = source("O")
        // Three rows belong to `src`, at positions 5, 3 and 8 with two marked French; one row
        // belongs to `other`, so the tests can show which queries are scoped to a source.
        db.channelDao().insertAll(listOf(channel(src, "TF1", 5, french = true), channel(src, "France 2", 3, french = true), channel(src, "BBC", 8), channel(other, "BBC Two", 1)))
        // The French-only page with an empty query holds the two French rows, ordered by position:
        // 3 comes before 5.
        assertEquals(listOf("France 2", "TF1"), db.channelDao().paging(src, LIVE, null, "", true).names())
        // The query "bb" matches regardless of case but stays inside `src`, so the similar name in
        // `other` is not returned.
        assertEquals(listOf("BBC"), db.channelDao().paging(src, LIVE, null, "bb", false).names())
        // `search` is not tied to a source, so a lowercase query finds rows from both sources.
        assertEquals(listOf("BBC", "BBC Two"), db.channelDao().search("bbc", listOf(LIVE, ContentKind.MOVIE), false).names())
        // `next` after position 5 skips the lower position 3 and returns the row at 8.
        assertEquals("BBC", db.channelDao().next(src, LIVE, null, 5, false)!!.name)
        // Deleting the source must take its channels with it, while the other source's row stays.
        db.sourceDao().delete(src)
        assertEquals(0, db.channelDao().observeTotal(src).first())
        assertEquals(1, db.channelDao().observeTotal(other).first())
    }

    @Test
    fun epgDao() = runBlocking {
        val src = source()
        // Every programme runs for 100 from its start, so rows meet back to back: 0–100, 100–200,
        // 200–300.
        fun p(ch: String, start: Long, title: String) = EpgProgramEntity(sourceId = src, channelId = ch, start = start, stop = start + 100, title = title, description = null)
        db.epgDao().insertAll(listOf(p("tf1", 200, "C"), p("tf1", 0, "A"), p("tf1", 100, "B"), p("m6", 100, "X")))
        // At 150, "B" (100–200) is running and "C" (200–300) follows; "A" ended at 100 and the
        // other channel's row is excluded.
        assertEquals(listOf("B", "C"), db.epgDao().observeNowNext(src, "tf1", 150).first().map { it.title })
        // At 100, "A" has stopped and "B" and "X" have started, so the stop bound is exclusive and
        // the start bound inclusive.
        assertEquals(setOf("B", "X"), db.epgDao().observeCurrent(src, 100).first().map { it.title }.toSet())
        // Only "A" stops before 200; "B" stops exactly at 200 and is kept, which leaves 3 rows.
        db.epgDao().deleteEndedBefore(200)
        assertEquals(3, db.epgDao().count(src))
    }

    @Test
    fun favoriteDao() = runBlocking {
        val src = source()
        fun f(key: String, name: String, at: Long) = FavoriteEntity(src, LIVE, key, name, null, null, null, null, at)
        db.favoriteDao().upsert(f("a", "A", 1))
        db.favoriteDao().upsert(f("b", "B", 2))
        // Same source, kind and key as the first upsert, so the row is replaced with the new name
        // and time instead of being added twice.
        db.favoriteDao().upsert(f("a", "A2", 3))
        assertEquals(listOf("A2", "B"), db.favoriteDao().observeAll().first().map { it.name })
        db.favoriteDao().delete(src, LIVE, "a")
        assertEquals(0, db.favoriteDao().count(src, LIVE, "a"))
        assertEquals(1, db.favoriteDao().count(src, LIVE, "b"))
    }

    @Test
    fun historyDao() = runBlocking {
        val src = source()
        fun h(key: String, at: Long) = HistoryEntity(src, ContentKind.MOVIE, key, key, null, null, null, null, null, at, 0, 0)
        db.historyDao().upsert(h("a", 1))
        db.historyDao().upsert(h("b", 2))
        // Sets a position of 600000 out of a duration of 3600000 on "a"; after this, the recent
        // list puts "a" ahead of "b", which was stored at 2.
        db.historyDao().updatePosition(src, ContentKind.MOVIE, "a", 600_000, 3_600_000, 3)
        assertEquals(600_000L, db.historyDao().get(src, ContentKind.MOVIE, "a")!!.positionMs)
        assertEquals(listOf("a", "b"), db.historyDao().observeRecent().first().map { it.streamKey })
        db.historyDao().clear()
        assertEquals(emptyList<HistoryEntity>(), db.historyDao().observeRecent().first())
    }

    /** A version 1 file is today's schema without what the three migrations add. */
    @Test
    fun version1FileOpensThroughMigrations() = runBlocking {
        val src = source()
        db.channelDao().insertAll(listOf(channel(src, "TF1", 0, french = true)))
        // Room must release the file before the raw connection changes its schema.
        db.close()
        SQLiteDatabase.openDatabase(context.getDatabasePath("alvaria.db").path, null, SQLiteDatabase.OPEN_READWRITE).apply {
            // The indexes go first because SQLite will not drop a column that an index still uses.
            execSQL("DROP INDEX index_channels_sourceId_kind_added")
            execSQL("DROP INDEX index_channels_sourceId_kind_french_position")
            listOf("added", "backdropUrl", "genre", "year", "french").forEach { execSQL("ALTER TABLE channels DROP COLUMN $it") }
            listOf("managedKey", "managedHash").forEach { execSQL("ALTER TABLE sources DROP COLUMN $it") }
            // This sets SQLite's user_version, which Room reads to decide which migrations to run
            // when the file is reopened.
            version = 1
            close()
        }
        db = AppModule.database(context)
        // The re-added `managedKey` column holds null for the old source.
        assertNull(db.sourceDao().get(src)!!.managedKey)
        assertEquals(listOf("TF1"), db.channelDao().paging(src, LIVE, null, "", false).names())
        // The old row survives, but the re-added French column does not mark it French, so the
        // French-only page is empty.
        assertEquals(emptyList<String>(), db.channelDao().paging(src, LIVE, null, "", true).names())
    }
}
