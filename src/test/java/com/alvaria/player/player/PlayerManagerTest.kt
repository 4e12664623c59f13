/*
 * Drives PlayerManager against a local HTTP server that serves sample media files and logs each
 * request path with its User-Agent. `setUp` starts the server, waits until the User-Agent setting
 * is active, builds the manager, and stores an Xtream source that points at the server together
 * with four live channels and one movie. The tests call manager methods from the test thread and
 * then use `runUntil` to advance the main looper until the state, the history database or the
 * request log shows the expected result. `tearDown` stops playback, releases the player, then
 * stops the server and the graph.
 */
package com.alvaria.player.player

import android.app.Application
import android.os.SystemClock
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.prefs.LiveFormat
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.data.repository.TestGraph
import com.alvaria.player.di.NetworkModule
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlayerManagerTest {
    private val g = TestGraph()
    private val media = File("../stubs/media")
    /**
     * The server's threads append to this list while the test thread reads it, so it needs a
     * thread-safe list.
     */
    private val requests = CopyOnWriteArrayList<Pair<String, String?>>()
    private lateinit var server: HttpServer
    private lateinit var library: LibraryRepository
    private lateinit var manager: PlayerManager
    private var sourceId = 0L

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            requests += path to ex.requestHeaders.getFirst("User-Agent")
            // Any path with "/999." gets a 404, so the channel with key 999 always fails to load.
            if (path.contains("/999.")) {
                ex.sendResponseHeaders(404, -1)
            } else {
                // Paths ending in ".ts" get the transport-stream sample; everything else gets the
                // MP4 sample.
                val bytes = File(media, if (path.endsWith(".ts")) "sample.ts" else "sample.mp4").readBytes()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.write(bytes)
            }
            ex.close()
        }
        server.start()

        runBlocking {
            g.settings.setUserAgent("PlayerTest/1.0")
            // Waits until the flow emits the new User-Agent, so the manager built next sees it in
            // its requests.
            g.settings.settings.first { it.userAgent == "PlayerTest/1.0" }
        }
        library = LibraryRepository(g.db)
        manager = PlayerManager(g.context, NetworkModule.provideStreamClient(g.http), g.settings, g.sources, ChannelRepository(g.db, g.settings), library)

        runBlocking {
            // `sourceId` must be set before `insertAll` runs, because `channel` reads this field.
            sourceId = g.db.sourceDao().insert(
                SourceEntity(
                    name = "Démo", type = SourceType.XTREAM, server = "http://127.0.0.1:${server.address.port}",
                    username = "demo", encryptedPassword = g.cipher.encrypt("demo"),
                ),
            )
            // The live keys get positions 1 to 4 in this order, which decides what `next` and
            // `previous` choose; the movie gets position 1 within its own kind.
            g.db.channelDao().insertAll(
                listOf("101", "102", "103", "999").mapIndexed { i, key -> channel(ContentKind.LIVE, key, i + 1) } +
                    channel(ContentKind.MOVIE, "201", 1),
            )
        }
    }

    @After
    fun tearDown() {
        // Playback is stopped and the player released before the server and the database go away.
        manager.stop()
        manager.player.value?.release()
        server.stop(0)
        g.close()
    }

    @Test
    fun liveChannelPlaysWithTheXtreamUrlAndUserAgentRecordsHistoryAndZaps() {
        manager.play(item(ContentKind.LIVE, "102"))
        runUntil { manager.state.value.isPlaying }
        // The request must use the Xtream live path built from the source's credentials and key,
        // and carry the configured User-Agent.
        assertTrue(requests.contains("/live/demo/demo/102.ts" to "PlayerTest/1.0"))
        // History is written in the background, so the test polls for it instead of asserting
        // once.
        runUntil { runBlocking { g.db.historyDao().get(sourceId, ContentKind.LIVE, "102") } != null }

        manager.next()
        runUntil { requests.any { it.first == "/live/demo/demo/103.ts" } }
        assertEquals("103", manager.state.value.item?.streamKey)
        manager.previous()
        runUntil { manager.state.value.item?.streamKey == "102" }
        manager.previous()
        // The media id has the form sourceId|kind|key. Waiting for it as well as `isPlaying`
        // proves that the player itself switched to 101, not only the manager's state.
        runUntil { manager.player.value?.currentMediaItem?.mediaId == "$sourceId|LIVE|101" && manager.state.value.isPlaying }
        assertTrue(requests.any { it.first == "/live/demo/demo/101.ts" })
    }

    @Test
    fun hlsLiveFormatPlaysTheStandInsLiveWindow() {
        val channel = runBlocking {
            g.settings.setLiveFormat(LiveFormat.HLS)
            g.settings.settings.first { it.liveFormat == LiveFormat.HLS }
            // Adds a source on the Stub server so that the HLS live address resolves to a playlist
            // that server can serve.
            val id = g.sources.addXtream("", Stub.base, "demo", "demo", false).getOrThrow()
            g.db.channelDao().findByKey(id, ContentKind.LIVE, "101")!!.toPlayable()
        }
        manager.play(channel)
        runUntil { manager.state.value.isPlaying }
        // With the HLS live format, the address ends in ".m3u8" instead of ".ts".
        assertTrue(manager.player.value!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/live/demo/demo/101.m3u8"))
        assertNull(manager.state.value.error)
    }

    @Test
    fun movieResumesFromItsSavedPositionAndSavesItsProgress() {
        val movie = item(ContentKind.MOVIE, "201")
        runBlocking {
            library.recordPlay(movie)
            // Saves a position of 2000 out of 4000 before playing, so the start position shows
            // whether playback resumed.
            library.savePosition(movie, 2_000, 4_000)
        }
        manager.play(movie)
        runUntil { manager.state.value.isPlaying }
        assertTrue(requests.any { it.first == "/movie/demo/demo/201.mp4" })
        // Playback begins at the saved position or later.
        assertTrue(manager.currentPosition() >= 2_000)
        manager.togglePlayPause()
        runUntil { !manager.state.value.isPlaying }
        manager.seekTo(1_500)
        runUntil { manager.currentPosition() == 1_500L }

        manager.stop()
        // Stopping saves the paused position of 1500, which the test waits for in the database.
        runUntil { runBlocking { g.db.historyDao().get(sourceId, ContentKind.MOVIE, "201") }?.positionMs == 1_500L }
        // The saved duration comes from the real media, so it must be more than 3000.
        assertTrue(runBlocking { g.db.historyDao().get(sourceId, ContentKind.MOVIE, "201") }!!.durationMs > 3_000)
        assertNull(manager.state.value.item)
    }

    @Test
    fun switchingStopsTheOutgoingStreamWhileTheNewUrlFailsToResolve() {
        manager.play(item(ContentKind.MOVIE, "201"))
        runUntil { manager.state.value.isPlaying }
        // No source has id sourceId + 1, so resolving this item's address fails and the state gets
        // an error.
        manager.play(item(ContentKind.LIVE, "101").copy(sourceId = sourceId + 1))
        runUntil { manager.state.value.error != null }
        // Advances 500 ms so that a player still running the movie would show it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // The player must not keep playing the outgoing movie after the switch fails.
        assertFalse(manager.player.value!!.isPlaying)
    }

    companion object {
        @JvmField @ClassRule val stub = Stub
    }

    private fun channel(kind: ContentKind, key: String, position: Int) = ChannelEntity(
        sourceId = sourceId, kind = kind, categoryId = null, streamKey = key, name = "Chaîne $key",
        logoUrl = null, tvgId = null, containerExt = if (kind == ContentKind.MOVIE) "mp4" else null,
        userAgent = null, referrer = null, position = position, french = true,
    )

    /**
     * Reads the channel row back so the item matches what the manager would load; `!!` fails the
     * test if the row is missing.
     */
    private fun item(kind: ContentKind, key: String) =
        runBlocking { g.db.channelDao().findByKey(sourceId, kind, key) }!!.toPlayable()

    /** Advances Robolectric's clock in small steps, running the main looper, until [done] holds. */
    private fun runUntil(done: () -> Boolean) {
        // The 60-second limit is wall time, not looper time; on timeout, the check message shows
        // the manager state.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out, state: ${manager.state.value}" }
            // Each round moves the main looper forward 20 ms, and the 2 ms sleep lets the server
            // and player threads make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(2)
        }
    }
}
