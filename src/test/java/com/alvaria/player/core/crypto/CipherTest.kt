/*
 * Checks that CredentialCipher round-trips text with an accent and rejects altered ciphertext.
 */
package com.alvaria.player.core.crypto

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CipherTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun roundTripsWithTheStoredKeyAndRefusesATamperedValue() {
        val encrypted = CredentialCipher(context).encrypt("mot de passe é")
        // The same text encrypted twice must differ, and a fresh instance must still decrypt, so
        // the key cannot belong to a single instance.
        assertNotEquals(encrypted, CredentialCipher(context).encrypt("mot de passe é"))
        assertEquals("mot de passe é", CredentialCipher(context).decrypt(encrypted))
        val bytes = Base64.getDecoder().decode(encrypted)
        // Flipping the lowest bit of the last byte must make decrypt throw and decryptOrNull
        // return null.
        bytes[bytes.lastIndex] = (bytes.last().toInt() xor 1).toByte()
        val tampered = Base64.getEncoder().encodeToString(bytes)
        assertThrows(Exception::class.java) { CredentialCipher(context).decrypt(tampered) }
        assertNull(CredentialCipher(context).decryptOrNull(tampered))
    }
}
