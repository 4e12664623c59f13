/*
 * Decides a device's provisioning state: evaluate finds the entry indexed by mac and key, decrypts
 * and decodes its payload, then compares its expiry with a date such as trustedToday returns.
 */
package com.alvaria.player.data.provisioning

import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.Json

object ProvisioningEvaluator {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun parseFile(text: String): ProvisioningFile = json.decodeFromString(ProvisioningFile.serializer(), text)

    /** Trusted "today": the latest of the device date, the server date and the last known server date. */
    fun trustedToday(device: LocalDate, server: LocalDate?, lastKnownServer: LocalDate?): LocalDate =
        listOfNotNull(device, server, lastKnownServer).max()

    fun evaluate(file: ProvisioningFile, mac: String, key: String, today: LocalDate): Evaluation {
        val id = ProvisioningCrypto.deviceIndex(mac, key)
        // An absent index yields NotFound before any decryption is tried.
        val enc = file.devices[id] ?: return Evaluation.NotFound
        val payload = try {
            json.decodeFromString(DevicePayload.serializer(),
                ProvisioningCrypto.decrypt(ProvisioningCrypto.Entry(enc.iv, enc.data), mac, key))
        } catch (e: Exception) {
            // Any decrypt or decode failure maps to Invalid.
            return Evaluation.Invalid
        }
        // A blank or unparseable expiry becomes null, so the device stays Active.
        val expires = payload.expires?.trim()?.takeIf { it.isNotEmpty() }?.let {
            try { LocalDate.parse(it) } catch (e: DateTimeParseException) { null }
        }
        // The expiry day itself is still Active; only later days are Expired.
        return if (expires != null && today.isAfter(expires)) Evaluation.Expired(payload, expires)
        else Evaluation.Active(payload, expires)
    }
}
