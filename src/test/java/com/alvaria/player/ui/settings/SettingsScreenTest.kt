/*
 * Composes SettingsScreen on its own and checks each change both on screen and through the
 * settings repository. The theme, the auto-reconnect switch and the buffer are stored, with the
 * buffer held between its minimum and maximum. A TMDB key typed with spaces is stored trimmed and
 * encrypted, then cleared.
 */
package com.alvaria.player.ui.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.ViewModelProvider
import com.alvaria.player.behindTheLock
import com.alvaria.player.click
import com.alvaria.player.closeTheLock
import com.alvaria.player.data.prefs.AppSettings
import com.alvaria.player.data.prefs.ThemeMode
import com.alvaria.player.nodes
import com.alvaria.player.texts
import com.alvaria.player.type
import com.alvaria.player.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @After
    fun close() = closeTheLock()

    /**
     * Clicks the first toggleable node after the last node whose text is exactly label, so a
     * switch must follow its label in nodes() order. With no such label, indexOfLast gives -1 and
     * drop throws.
     */
    private fun toggle(label: String) {
        val all = nodes()
        all.drop(all.indexOfLast { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == label } == true })
            .first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun changesPersistAndBufferIsClamped() {
        val activity = behindTheLock { SettingsScreen({}, {}, {}) }
        assertTrue(texts().toString(), waitFor { "Clair" in texts() })
        click("Clair")
        toggle("Reconnexion automatique")
        val viewModel = ViewModelProvider(activity)[SettingsViewModel::class.java]
        // setBuffer's result reports completion; 2 lies below the range and must be stored as
        // MIN_BUFFER_SECONDS.
        val low = viewModel.setBuffer(2)
        assertTrue(waitFor { low.isCompleted })
        assertEquals(AppSettings.MIN_BUFFER_SECONDS, runBlocking { activity.settingsRepository.load() }.bufferSeconds)
        val high = viewModel.setBuffer(1000)
        // 1000 is clamped to MAX_BUFFER_SECONDS and the screen must read 180 s, so that maximum is
        // expected to be 180.
        assertTrue(texts().toString(), waitFor { high.isCompleted && "Mémoire tampon : 180 s" in texts() })
        val stored = runBlocking { activity.settingsRepository.load() }
        assertEquals(listOf(ThemeMode.LIGHT, false, AppSettings.MAX_BUFFER_SECONDS), listOf(stored.themeMode, stored.autoReconnect, stored.bufferSeconds))
    }

    @Test
    fun tmdbKeyIsStoredEncryptedAndCanBeCleared() {
        val activity = behindTheLock { SettingsScreen({}, {}, {}) }
        assertTrue(texts().toString(), waitFor { "Clé API" in texts() })
        type("Clé API", " cle-tmdb-123 ")
        click("Enregistrer")
        assertTrue(texts().toString(), waitFor { "Clé enregistrée" in texts() })
        assertEquals("cle-tmdb-123", activity.settingsRepository.tmdbKey())
        // The raw preferences file must name the tmdb_key entry but not contain the key itself in
        // plain text.
        val stored = activity.preferencesDataStoreFile("settings").readText()
        assertTrue("tmdb_key" in stored && "cle-tmdb-123" !in stored)
        click("Effacer")
        assertTrue(texts().toString(), waitFor { "Clé API" in texts() })
        assertNull(runBlocking { activity.settingsRepository.load() }.tmdbKeyEncrypted)
    }
}
