/*
 * Checks how ProvisioningEvaluator classifies a provisioning file for one device, and how it picks
 * the date it trusts. A device is looked up by an index derived from its MAC and key. A missing
 * entry gives NotFound, and an entry that is present but does not decrypt gives Invalid.
 */
package com.alvaria.player.data.provisioning

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class ProvisioningEvaluatorTest {
    private val mac = "02:00:00:aa:bb:cc"
    private val key = "device-key"
    private val today = LocalDate.of(2026, 12, 16)

    @Test
    fun aDeviceWithoutAnEntryIsNotFound() {
        val file = ProvisioningEvaluator.parseFile("""{"version":1,"message":"Contactez-nous","devices":{}}""")
        // With an empty `devices` object there is no entry for this device, whatever the message
        // field says.
        assertEquals(Evaluation.NotFound, ProvisioningEvaluator.evaluate(file, mac, key, today))
    }

    @Test
    fun anEntryThatDoesNotDecryptForTheDeviceIsInvalid() {
        // The index is built from the uppercased MAC, so the lowercase MAC passed to `evaluate`
        // must be normalised the same way for the entry to be found.
        val index = ProvisioningCrypto.deviceIndex(mac.uppercase(), key)
        val file = ProvisioningEvaluator.parseFile(
            """{"devices":{"$index":{"iv":"AAAAAAAAAAAAAAAA","data":"bm90IGEgY2lwaGVydGV4dA=="}}}""",
        )
        // The entry is found, but its payload does not decrypt for this device, so the result is
        // Invalid rather than NotFound.
        assertEquals(Evaluation.Invalid, ProvisioningEvaluator.evaluate(file, mac, key, today))
    }

    @Test
    fun theTrustedDayIsTheLatestKnown() {
        // The device clock is set years behind `today`, so whichever of the two other arguments is
        // set has to win over it.
        val device = LocalDate.of(2020, 1, 1)
        assertEquals(today, ProvisioningEvaluator.trustedToday(device, today, null))
        assertEquals(today, ProvisioningEvaluator.trustedToday(device, null, today))
    }
}
