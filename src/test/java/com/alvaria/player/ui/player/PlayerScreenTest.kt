/*
 * Hosts one player composable behind the lock, adds the Stub account, and starts a live item by
 * stream key through PlayerViewModel. It then drives the controls by their labels and checks the
 * view model's state: pause, resume and next channel on the full-screen player, expand and stop on
 * the mini bar.
 */
package com.alvaria.player.ui.player

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModelProvider
import com.alvaria.player.MainActivity
import com.alvaria.player.behindTheLock
import com.alvaria.player.click
import com.alvaria.player.closeTheLock
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.repository.Stub
import com.alvaria.player.texts
import com.alvaria.player.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerScreenTest {
    private lateinit var activity: MainActivity
    private lateinit var vm: PlayerViewModel

    /**
     * Must run first in each test: it sets activity and vm, which release reads afterwards.
     */
    private fun playing(key: String, content: @Composable (PlayerViewModel) -> Unit) {
        activity = behindTheLock { content(ViewModelProvider(it)[PlayerViewModel::class.java]) }
        vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        val id = runBlocking { activity.sourceRepository.addXtream("Démo", Stub.base, "demo", "demo", epgEnabled = false) }.getOrThrow()
        // The item goes in with an empty title, yet the state later holds "|FR| France 2" for key
        // 102, so the wait checks that the filled-in title is on screen.
        vm.play(PlayableItem(id, ContentKind.LIVE, key, ""))
        assertTrue(texts().toString(), waitFor { vm.state.value.isPlaying && vm.state.value.item!!.title in texts() })
    }

    @After
    fun release() {
        activity.playerManager.stop()
        activity.playerManager.player.value?.release()
        closeTheLock()
    }

    @Test
    fun fullScreenPlayerPausesResumesZapsAndGoesBack() {
        var back = 0
        playing("102") { PlayerScreen(onBack = { back++ }, viewModel = it) }
        assertEquals("|FR| France 2", vm.state.value.item?.title)
        click("Pause")
        assertTrue(waitFor { !vm.state.value.isPlaying })
        click("Lecture")
        assertTrue(waitFor { vm.state.value.isPlaying })
        click("Chaîne suivante")
        // From key 102 the next channel is 103, shown as M6.
        assertTrue(texts().toString(), waitFor { vm.state.value.item?.streamKey == "103" && "M6" in texts() })
        click("Retour")
        assertEquals(1, back)
    }

    @Test
    fun miniPlayerExpandsAndStops() {
        var expanded = 0
        playing("101") { MiniPlayerBar(it, onExpand = { expanded++ }) }
        click("FR: TF1")
        assertEquals(1, expanded)
        click("Arrêter")
        // Stopping must clear the item and take its title off the bar.
        assertTrue(texts().toString(), waitFor { vm.state.value.item == null && "FR: TF1" !in texts() })
    }

    companion object {
        @JvmField @ClassRule val stub = Stub
    }
}
