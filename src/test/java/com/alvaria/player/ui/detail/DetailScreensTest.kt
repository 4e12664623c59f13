/*
 * App is the shared fixture. It composes the navigation host in MainActivity behind the lock, adds
 * the Stub rule's Xtream account, and reaches into the player for its library repository so tests
 * can seed plays and positions directly. JUnit builds a fresh test instance per test, so each test
 * gets its own App. A test drives a route, waits on the texts shown, and checks the player and
 * library state. close stops and releases the player before the lock closes.
 */
package com.alvaria.player.ui.detail

import android.provider.Settings
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.alvaria.player.MainActivity
import com.alvaria.player.behindTheLock
import com.alvaria.player.click
import com.alvaria.player.closeTheLock
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.player.PlayerManager
import com.alvaria.player.texts
import com.alvaria.player.ui.navigation.AppNavHost
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute
import com.alvaria.player.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** MainActivity behind the lock with AppNavHost composed in it and the stand-in's account added. */
internal class App {
    lateinit var nav: NavHostController

    /**
     * Kotlin runs init blocks and property initializers in source order, so the animation scale is
     * zero before the activity below is composed.
     */
    init {
        // Endless animations (the header's Ken Burns drift) would keep the looper busy forever; at scale 0 they hold still.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    val activity: MainActivity = behindTheLock { AppNavHost(rememberNavController().also { nav = it }) }
    val sourceId = runBlocking { activity.sourceRepository.addXtream("Démo", Stub.base, "demo", "demo", epgEnabled = false).getOrThrow() }
    /**
     * Reflection reads PlayerManager's private field named library, so renaming that field breaks
     * every test built on App; the tests then write through the same repository object the player
     * holds.
     */
    val library = PlayerManager::class.java.getDeclaredField("library").apply { isAccessible = true }
        .get(activity.playerManager) as LibraryRepository

    /** Waits until [done] holds, else fails with the texts shown then. */
    fun expect(done: () -> Boolean) {
        // The texts are read only after the wait, so the failure message shows the screen as it
        // stood when waiting ended.
        val held = waitFor(done = done)
        assertTrue(texts().toString(), held)
    }

    fun item(kind: ContentKind, key: String, title: String) = PlayableItem(sourceId, kind, key, title)

    fun playing(): PlayableItem? = activity.playerManager.state.value.item

    fun close() {
        activity.playerManager.stop()
        activity.playerManager.player.value?.release()
        closeTheLock()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class DetailScreensTest {
    private val app = App()

    @After
    fun close() = app.close()

    @Test
    fun movieShowsItsInfoAndResumesOrRestartsFromZero() {
        app.nav.navigate(MovieRoute(app.sourceId, "201", "Amélie"))
        app.expect { "Une jeune serveuse de Montmartre décide de changer la vie des autres." in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("2001 • 2 h 02 • ★ 7.9", "Regarder le film")))

        val movie = app.item(ContentKind.MOVIE, "201", "Amélie")
        runBlocking {
            app.library.recordPlay(movie)
            // 7_320_000 ms is 122 minutes, the "2 h 02" runtime shown above, and 1_800_000 ms is
            // 30 minutes, the "30:00" resume point.
            app.library.savePosition(movie, 1_800_000, 7_320_000)
        }
        // The time left is 7_320_000 − 1_800_000 = 5_520_000 ms, which is 92 minutes, shown as "1
        // h 32".
        app.expect { "Reprendre à 30:00" in texts() && "Il vous reste 1 h 32" in texts() }
        // Restarting must play this movie and reset its stored resume position to 0.
        click("Depuis\nle début")
        app.expect { app.playing()?.key == movie.key }
        assertEquals(0L, runBlocking { app.library.resumePosition(movie) })
    }

    @Test
    fun seriesShowsSeasonsAndEpisodesAndPlaysOne() {
        app.nav.navigate(SeriesRoute(app.sourceId, "301", "Lupin"))
        app.expect { "Chapitre 2" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Saison 1", "Saison 2", "Chapitre 1", "Regarder l'épisode 1 (saison 1)")))
        click("Saison 2")
        app.expect { "Chapitre 7" in texts() && "Chapitre 1" !in texts() }
        click("Chapitre 7")
        app.expect { app.playing() != null }
        // The played episode's key joins source id, kind and episode id 3014. Its title puts S2E2
        // before the episode name, and its subtitle is the series name.
        assertEquals(listOf("${app.sourceId}|SERIES_EPISODE|3014", "S2E2 · Chapitre 7", "Lupin"), app.playing()!!.run { listOf(key, title, subtitle) })
    }

    companion object {
        @JvmField @ClassRule val stub = Stub
    }
}
