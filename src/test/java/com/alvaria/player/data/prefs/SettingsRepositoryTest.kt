/*
 * Writes settings through SettingsRepository into a DataStore file, then reads them back through a
 * second repository built on a new scope. The first scope must be cancelled and joined before the
 * second DataStore opens the same file. The test also checks that the buffer length is clamped at
 * both ends and that the API key is stored trimmed and encrypted.
 */
package com.alvaria.player.data.prefs

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.alvaria.player.core.crypto.CredentialCipher
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsRepositoryTest {
    private val cipher = CredentialCipher(RuntimeEnvironment.getApplication())
    /**
     * The temp file is deleted straight away so that DataStore creates it itself, while the test
     * still gets a unique path to reuse.
     */
    private val file = File.createTempFile("settings", ".preferences_pb").apply { delete() }
    /**
     * This is a var because the test replaces the cancelled scope with a new one before it builds
     * the second repository.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private fun repository() = SettingsRepository(PreferenceDataStoreFactory.create(scope = scope) { file }, cipher, scope)

    /**
     * `cancelAndJoin` waits until the DataStore coroutines have ended, so the file is free when
     * the next repository, or the next test, opens it.
     */
    @After
    fun close() = runBlocking { scope.coroutineContext.job.cancelAndJoin() }

    @Test
    fun settingsPersistAndBufferIsClamped() = runBlocking {
        val first = repository()
        first.setBufferSeconds(2)
        // A value of 2 is below the allowed range and is stored as the minimum.
        assertEquals(AppSettings.MIN_BUFFER_SECONDS, first.load().bufferSeconds)
        first.setThemeMode(ThemeMode.LIGHT)
        first.setTmdbKey(" clé ")
        first.setBufferSeconds(1000)
        // Ends the first DataStore mid-test so that `load` below reads the file from disk instead
        // of a cached instance.
        close()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val stored = repository().load()
        assertEquals(AppSettings.MAX_BUFFER_SECONDS, stored.bufferSeconds)
        assertEquals(ThemeMode.LIGHT, stored.themeMode)
        // The stored key is encrypted, and it decrypts to the trimmed text without the surrounding
        // spaces.
        assertEquals("clé", cipher.decrypt(stored.tmdbKeyEncrypted!!))
    }
}
