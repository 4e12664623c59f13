/*
 * Runs SourceRepository against the Stub server process, which the class rule starts once for the
 * whole class, and against an in-memory database. Most tests add the demo Xtream account and then
 * check what the import stored: counts, categories, expiry, EPG, French flags and managed
 * playlists. The last test uses its own local server, which holds a request open, to show that
 * cancelling a series-info load stays a cancellation.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.provisioning.ManagedPlaylist
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SourceRepositoryTest {
    private val g = TestGraph()

    @After
    fun close() = g.close()

    /**
     * Adds the demo account with a blank name; `getOrThrow` turns a failed Result into a test
     * failure.
     */
    private suspend fun addDemo() = g.sources.addXtream("", Stub.base, "demo", "demo", false).getOrThrow()

    @Test
    fun xtreamAccountIsStoredWithCountsAndExpiry() = runBlocking {
        val s = g.sources.get(addDemo())!!
        // Because the name was left blank, the source is named after the server address without
        // its scheme.
        assertEquals(Stub.base.substringAfter("://"), s.name)
        assertEquals("demo", g.cipher.decrypt(s.encryptedPassword!!))
        // The live, movie and series counts come from the Stub server's data and match
        // `syncManaged` below, which also sees 8 live channels.
        assertEquals(listOf(8, 3, 2), listOf(s.liveCount, s.movieCount, s.seriesCount))
        // The expiry is compared in days from now, within 0.01 of a day (about 14 minutes).
        assertEquals(365.0, (s.expiresAt!! - System.currentTimeMillis()) / 86_400_000.0, 0.01)
        assertEquals(7, g.db.categoryDao().bySource(s.id).size)
    }

    @Test
    fun wrongPasswordIsRefusedAndNothingStored() = runBlocking {
        val result = g.sources.addXtream("Demo", Stub.base, "demo", "nope", false)
        // A refused login fails with this message, and no source row is written.
        assertEquals("Identifiants refusés par le serveur", result.exceptionOrNull()?.message)
        assertTrue(g.db.sourceDao().getAll().isEmpty())
    }

    @Test
    fun refreshRenameAndDelete() = runBlocking {
        val id = addDemo()
        val first = g.sources.get(id)!!.lastRefreshAt!!
        // The sleep makes the refresh time strictly later than the first one even on a coarse
        // clock.
        Thread.sleep(5)
        assertTrue(g.sources.refresh(id).isSuccess)
        assertTrue(g.sources.get(id)!!.lastRefreshAt!! > first)
        // The new name is trimmed before it is stored.
        g.sources.rename(id, "  Salon ")
        assertEquals("Salon", g.sources.get(id)!!.name)
        g.sources.delete(id)
        assertNull(g.sources.get(id))
        assertEquals(0, g.db.channelDao().observeTotal(id).first())
    }

    @Test
    fun epgImportGivesNowAndNext() = runBlocking {
        val id = addDemo()
        // The EPG address comes from the stored source, and `refresh` returns how many programmes
        // it imported.
        assertTrue(g.epg.refresh(id, g.sources.epgUrlFor(g.sources.get(id)!!)!!).getOrThrow() > 0)
        val (now, next) = g.epg.nowNext(id, "tf1.fr").first()
        assertTrue(System.currentTimeMillis() in now!!.start until now.stop)
        // Now and next follow each other without a gap.
        assertEquals(now.stop, next!!.start)
    }

    @Test
    fun frenchIsDetectedAtImportAndFiltersTheCatalogue() = runBlocking {
        val id = addDemo()
        val channels = ChannelRepository(g.db, g.settings)
        suspend fun counts() = channels.kindCounts(id).first().associate { it.kind to it.total }
        // French-only is on by default, so only the entries flagged at import are counted.
        assertEquals(mapOf(ContentKind.LIVE to 5, ContentKind.MOVIE to 2, ContentKind.SERIES to 1), counts())
        g.settings.setFrenchOnly(false)
        // Waits until the settings flow shows the change, so `counts` is not read against the old
        // setting.
        g.settings.settings.first { !it.frenchOnly }
        assertEquals(mapOf(ContentKind.LIVE to 8, ContentKind.MOVIE to 3, ContentKind.SERIES to 2), counts())
    }

    @Test
    fun syncManagedAddsUpdatesAndDeletes() = runBlocking {
        val own = addDemo()
        val playlist = ManagedPlaylist("Portail", "xtream", server = Stub.base, username = "demo", password = "demo")
        // An empty list means no playlist reported an error.
        assertEquals(emptyList<String>(), g.sources.syncManaged(listOf(playlist)))
        val added = g.db.sourceDao().getAll().single { it.isManaged }
        // A managed source gets its key from the playlist name, which lets a later sync match it.
        assertEquals("managed:Portail", added.managedKey)
        assertEquals(8, added.liveCount)
        val epg = "${Stub.base}/epg.xml"
        // Adding an EPG address to the same playlist changes its hash, so the existing row is
        // updated rather than a second one added.
        assertEquals(emptyList<String>(), g.sources.syncManaged(listOf(playlist.copy(epgUrl = epg))))
        val updated = g.sources.get(added.id)!!
        assertNotEquals(added.managedHash, updated.managedHash)
        assertEquals(epg, g.cipher.decrypt(updated.encryptedEpgUrl!!))
        // Syncing an empty list deletes the managed source and leaves the account added by hand.
        assertEquals(emptyList<String>(), g.sources.syncManaged(emptyList()))
        assertEquals(listOf(own), g.db.sourceDao().getAll().map { it.id })
    }

    @Test
    fun leavingWhileSeriesInfoLoadsCancelsWithoutASourceError() = runBlocking {
        // `arrived` proves the request has reached the server before the load is cancelled;
        // `release` keeps the handler blocked until then, for at most 10 seconds.
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        slow.createContext("/") { ex ->
            arrived.countDown()
            release.await(10, TimeUnit.SECONDS)
            // Once released, the handler answers 500 with no body, which the cancelled load never
            // sees.
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        slow.start()
        val id = g.db.sourceDao().insert(
            SourceEntity(
                name = "Lent", type = SourceType.XTREAM, server = "http://127.0.0.1:${slow.address.port}",
                username = "demo", encryptedPassword = g.cipher.encrypt("demo"),
            ),
        )
        var seen: Exception? = null
        // The load runs on IO so that cancelling it can interrupt a blocking HTTP call while
        // `runBlocking` goes on.
        val load = launch(Dispatchers.IO) {
            try {
                g.sources.seriesInfo(id, "301")
            } catch (e: Exception) {
                seen = e
            }
        }
        // Cancelling only after the request is in flight tests cancellation of the network call
        // itself.
        arrived.await(10, TimeUnit.SECONDS)
        load.cancel()
        load.join()
        // The handler is released only after `join`, so the server thread can finish and `stop(0)`
        // does not hang.
        release.countDown()
        slow.stop(0)
        // A cancelled load must surface as a CancellationException, not as a different exception
        // that would turn into a source error.
        assertTrue(seen.toString(), seen is CancellationException)
    }

    companion object {
        /**
         * As a class rule, the Stub process starts once before the first test of this class and
         * stops after the last one.
         */
        @JvmField @ClassRule val stub = Stub
    }
}
