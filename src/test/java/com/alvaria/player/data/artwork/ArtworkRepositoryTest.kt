/*
 * Tests ArtworkRepository's TMDB fallback for a movie without a poster against the Stub server,
 * with a valid key, a refused key and no key. Each test stores the key, adds an Xtream source from
 * the stub, then resolves the movie. Outcomes are read from the stub's request log, the
 * ArtworkRepository log tag and the movie's database row.
 */
package com.alvaria.player.data.artwork

import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.data.repository.TestGraph
import com.alvaria.player.di.NetworkModule
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ArtworkRepositoryTest {
    private val g = TestGraph()
    private lateinit var movie: ChannelEntity

    /**
     * JUnit creates a new test instance for each test, so each test gets its own TestGraph, closed
     * here afterwards.
     */
    @After
    fun close() = g.close()

    /** An Xtream source whose movie "The Matrix" has no poster, and the repository under the given TMDB key. */
    private suspend fun artwork(key: String?): ArtworkRepository {
        g.settings.setTmdbKey(key)
        // Waits until the stored settings agree with the key, with an encrypted key present
        // exactly when one was given, so the repository built below sees it.
        g.settings.settings.first { (it.tmdbKeyEncrypted != null) == (key != null) }
        val id = g.sources.addXtream("", Stub.base, "demo", "demo", false).getOrThrow()
        // Item 203 is the movie looked up from the stub's catalogue, and the assert confirms it
        // starts without a logo.
        movie = g.db.channelDao().findByKey(id, ContentKind.MOVIE, "203")!!
        assertNull(movie.logoUrl)
        val tmdb = TmdbClient(g.http, Stub.base, NetworkModule.tmdbImages())
        return ArtworkRepository(g.db, g.sources, tmdb, g.settings, g.scope)
    }

    /**
     * Each log line is one stub request, and search lines end with the response code, which the
     * 401 check relies on.
     */
    private fun searches() = Stub.log.readLines().filter { "/search/" in it }

    private fun refused() = ShadowLog.getLogsForTag("ArtworkRepository").any { it.msg == "Clé TMDB refusée" }

    @Test
    fun movieWithoutPosterGetsTmdbPosterAndBackdrop() = runBlocking {
        // resolve returns the poster URL at once, but the row is written later, so it is polled
        // every 100 ms for up to 10 s.
        val poster = artwork("stub-tmdb-key").resolve(movie, "")!!
        assertTrue(poster.startsWith(NetworkModule.tmdbImages()) && poster.endsWith("/poster-tmdb-1.png"))
        val row = withTimeout(10_000) {
            while (g.db.channelDao().get(movie.id)!!.logoUrl == null) delay(100)
            g.db.channelDao().get(movie.id)!!
        }
        assertEquals(poster, row.logoUrl)
        assertTrue(row.backdropUrl!!.endsWith("/backdrop-tmdb-1.png"))
    }

    @Test
    fun refusedKeyIsReportedAndNothingStored() = runBlocking {
        // Existing searches are counted first because the log is shared by every test in the
        // class.
        val asked = searches().size
        assertNull(artwork("wrong-key").resolve(movie, ""))
        assertTrue(refused())
        // The short sleep gives the stub time to append its log line before it is read.
        Thread.sleep(100)
        assertTrue(searches().drop(asked).single().endsWith("-> 401"))
        // Waits 3 s so that any late background write would have reached the row.
        delay(3_000)
        assertNull(g.db.channelDao().get(movie.id)!!.logoUrl)
    }

    @Test
    fun withoutKeyNothingIsAsked() = runBlocking {
        val asked = searches().size
        assertNull(artwork(null).resolve(movie, ""))
        Thread.sleep(100)
        assertEquals(asked, searches().size)
        assertFalse(refused())
    }

    companion object {
        /**
         * As a ClassRule, Stub wraps the whole class, so all tests share one stub server and one
         * request log.
         */
        @JvmField @ClassRule val stub = Stub
    }
}
