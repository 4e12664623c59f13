package com.alvaria.player.core.device

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import java.security.SecureRandom

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Android no longer exposes the hardware MAC address, so a MAC-style address and a device key are
 * generated once and kept in the app's private preferences; they stay the same across starts.
 */
@Singleton
class DeviceIdentityProvider @Inject constructor(@ApplicationContext context: Context) {

    val identity: DeviceIdentity by lazy {
        val prefs = context.getSharedPreferences("device_identity", Context.MODE_PRIVATE)
        val mac = prefs.getString("mac", null)
        val key = prefs.getString("key", null)
        if (mac != null && key != null) {
            DeviceIdentity(mac, key)
        } else {
            val random = SecureRandom()
            val macBytes = ByteArray(6).also { random.nextBytes(it) }
            // Locally administered, unicast.
            macBytes[0] = (macBytes[0].toInt() and 0xFC or 0x02).toByte()
            val created = DeviceIdentity(
                macAddress = macBytes.joinToString(":") { "%02X".format(it) },
                deviceKey = ByteArray(8).also { random.nextBytes(it) }.joinToString("") { "%02X".format(it) },
            )
            prefs.edit().putString("mac", created.macAddress).putString("key", created.deviceKey).commit()
            created
        }
    }

    suspend fun getIdentity(): DeviceIdentity = withContext(Dispatchers.IO) { identity }
}
