/*
 * Composes HomeScreen on its own with callbacks that do nothing, except the one counting
 * add-source taps. It checks the welcome state, then adds the Stub account. Rows must show French
 * titles only until the single toggle on screen is clicked, after which the English titles show
 * too.
 */
package com.alvaria.player.ui.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.alvaria.player.behindTheLock
import com.alvaria.player.click
import com.alvaria.player.closeTheLock
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.nodes
import com.alvaria.player.texts
import com.alvaria.player.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h5000dp")
class HomeScreenTest {
    @After
    fun close() = closeTheLock()

    private var added = 0
    /**
     * HomeActions takes its eight callbacks by position; the seventh is the one whose calls are
     * counted in added.
     */
    private val actions = HomeActions({ _, _ -> }, {}, {}, {}, {}, {}, { added++ }, {})
    private val english = listOf("BBC One", "The Matrix", "Sherlock")

    @Test
    fun emptyLibraryOffersASourceThenRowsFollowFrenchOnly() {
        val activity = behindTheLock { HomeScreen(actions) }
        assertTrue(texts().toString(), waitFor { "Bienvenue" in texts() })
        click("Ajouter une liste")
        assertEquals(1, added)

        runBlocking { activity.sourceRepository.addXtream("Démo", Stub.base, "demo", "demo", epgEnabled = false).getOrThrow() }
        assertTrue(texts().toString(), waitFor { texts().containsAll(listOf("Démo", "FR: TF1", "FR: Lupin")) })
        assertFalse(texts().toString(), texts().any { it in english })
        // The toggle is clicked through its semantics action; single fails if the screen shows no
        // toggleable node or more than one.
        nodes().single { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(texts().toString(), waitFor { texts().containsAll(english) })
    }

    companion object {
        @JvmField @ClassRule val stub = Stub
    }
}
