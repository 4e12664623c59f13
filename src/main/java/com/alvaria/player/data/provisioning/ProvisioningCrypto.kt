package com.alvaria.player.data.provisioning

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Resolves and decrypts a device's entry in the encrypted provisioning data.
 *
 * Scheme:
 *  - deviceIndex = sha256("netflex-device-v1|<mac>|<deviceKey>") selects the
 *    record.
 *  - entry key   = HKDF-SHA256 over "<mac>|<deviceKey>" with (salt, info).
 *  - payload     = AES-256-GCM, 12-byte IV, 128-bit tag.
 */
object ProvisioningCrypto {

    /**
     * Changing the salt or info changes every derived key, and existing entries would no longer
     * decrypt.
     */
    private val HKDF_SALT = "netflex-provisioning-v1".toByteArray(Charsets.UTF_8)
    private val HKDF_INFO = "payload".toByteArray(Charsets.UTF_8)

    /** MAC trimmed, uppercased, with '-' replaced by ':'. */
    fun normalizeMac(mac: String): String = mac.trim().uppercase().replace('-', ':')

    /** Device key with surrounding whitespace stripped. */
    fun normalizeKey(key: String): String = key.trim()

    /**
     * Both deviceIndex and deriveKey normalize through here, so "aa-bb-…" and " AA:BB:… " give the
     * same index and key.
     */
    private fun material(mac: String, key: String) = "${normalizeMac(mac)}|${normalizeKey(key)}"

    /** Lookup index for a device (lowercase 64-char sha256 hex). */
    fun deviceIndex(mac: String, key: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest("netflex-device-v1|${material(mac, key)}".toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    internal fun deriveKey(mac: String, key: String): ByteArray {
        val ikm = material(mac, key).toByteArray(Charsets.UTF_8)
        // HKDF-SHA256 with a single expand block (32-byte output == HashLen).
        val prk = hmac(HKDF_SALT, ikm)
        // T(1) = HMAC(PRK, info || 0x01) is already 32 bytes, which is the AES-256 key size, so
        // copyOf(32) keeps the whole block.
        return hmac(prk, HKDF_INFO + byteArrayOf(0x01)).copyOf(32)
    }

    /** Decrypts the entry for ([mac], [key]); throws on a wrong key or tampering. */
    fun decrypt(entry: Entry, mac: String, key: String): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(deriveKey(mac, key), "AES"),
                GCMParameterSpec(128, Base64.getDecoder().decode(entry.iv)),
            )
        }
        // GCM checks the tag in doFinal, so a wrong key or an altered iv or data throws here.
        return String(cipher.doFinal(Base64.getDecoder().decode(entry.data)), Charsets.UTF_8)
    }

    /** Inverse of [decrypt]. */
    fun encrypt(plain: String, mac: String, key: String, iv: ByteArray = ByteArray(12).also { SecureRandom().nextBytes(it) }): Entry {
        // Any iv passed in must never repeat for the same mac and key.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(deriveKey(mac, key), "AES"),
                GCMParameterSpec(128, iv),
            )
        }
        // The data holds the ciphertext with the 16-byte tag appended, so it decodes to the
        // plaintext length plus 16.
        return Entry(
            iv = Base64.getEncoder().encodeToString(iv),
            data = Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8))),
        )
    }

    private fun hmac(key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data)

    data class Entry(val iv: String, val data: String)
}
