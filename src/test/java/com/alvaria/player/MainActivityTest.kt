/*
 * Launches MainActivity under Robolectric and checks the activation screen against two server
 * answers. The first case has no reachable activation server, and the second a local HttpServer
 * whose device list is empty. Helpers from Launch read and drive the Compose semantics of the
 * app's windows.
 */
package com.alvaria.player

import androidx.lifecycle.ViewModelProvider
import com.alvaria.player.ui.settings.SettingsViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnTheActivationScreenAndStaysThere() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val id = activity.deviceIdentity.identity
        assertTrue(activity.application is IptvApp)
        // The view model comes from Hilt's map, through the activity's default factory.
        assertEquals(id, ViewModelProvider(activity)[SettingsViewModel::class.java].device)

        // provisioning.example does not resolve here: no server answers.
        assertTrue(texts().toString(), waitFor { "Serveur d'activation injoignable" in texts() })
        assertTrue("Réessayer" in texts())
        // The MAC address sits inside a longer text, so each text is searched rather than matched
        // whole.
        assertTrue(texts().any { id.macAddress in it })

        // A licence server whose file holds no device entry, as the stand-in's.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The server was bound to port 0, so the system picks a free port, read back below from
        // server.address.port.
        server.createContext("/devices.json") { x ->
            val body = """{"version":1,"contact":{"email":"support@iptv-portal.example","whatsapp":"+33600000000"},
                "message":"Cet appareil n'est pas activé.","devices":{}}""".toByteArray()
            x.sendResponseHeaders(200, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            runBlocking {
                // runBlocking waits until the override is stored, so the retry that follows reads
                // the local URL.
                activity.settingsRepository.setProvisioningUrlOverride("http://127.0.0.1:${server.address.port}/devices.json")
            }
            click("Réessayer")
            // The empty devices map leaves this device unlisted, so the retry must end in the
            // not-activated state carrying the file's message.
            assertTrue(texts().toString(), waitFor { "Appareil non activé" in texts() })
            val shown = texts()
            assertTrue(shown.toString(), "Cet appareil n'est pas activé." in shown && "support@iptv-portal.example" in shown)
            assertTrue(shown.any { id.macAddress in it } && shown.any { id.deviceKey in it })
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
