/*
 * Checks UpdateChecker against the version.json file read from the stubs folder, answered by an
 * OkHttp interceptor so no network is used. Each test edits the feed text to move one field, then
 * checks whether an update is offered and whether it is mandatory. `requested` records every URL
 * that the checker asks for.
 */
package com.alvaria.player.data.update

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The feed is the stand-in's version.json (stubs/), answered in place of https://updates.example/. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    /**
     * Read relative to the working directory, like the other stub files.
     */
    private val feed = File("../stubs/version.json").readText()
    private val requested = mutableListOf<String>()

    /**
     * The interceptor answers every request with 200 and the given JSON, and records each URL
     * first. Unconfined runs the checker's coroutines on the calling thread.
     */
    private fun checker(json: String) = UpdateChecker(
        OkHttpClient.Builder().addInterceptor { chain ->
            requested += chain.request().url.toString()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(json.toResponseBody("application/json".toMediaType())).build()
        }.build(),
        CoroutineScope(Dispatchers.Unconfined),
    )

    @Test
    fun newerVersionIsOffered() = runBlocking {
        val checker = checker(feed)
        val info = checker.check()!!
        // Exactly one request is made, to the feed's download address.
        assertEquals(listOf("https://updates.example/download/version.json"), requested)
        assertEquals("4.2.0", info.versionName)
        assertFalse(info.mandatory)
        // A successful check also publishes the same info on `available`.
        assertEquals(info, checker.available.value)
    }

    @Test
    fun minimumAboveThisVersionIsMandatory() = runBlocking {
        // Each `replace` must match the feed's exact text, including the space after the colon; if
        // the formatting changes, the replacement does nothing and the test no longer checks what
        // its name says.
        assertTrue(checker(feed.replace("\"minVersionCode\": 0", "\"minVersionCode\": 16")).check()!!.mandatory)
    }

    @Test
    fun downloadUrlWithoutHttpsIsIgnored() = runBlocking {
        val checker = checker(feed.replace("https://iptv-portal", "http://iptv-portal"))
        // An http download address makes the check return null and leaves `available` empty.
        assertNull(checker.check())
        assertNull(checker.available.value)
    }

    @Test
    fun versionNotNewerIsIgnored() = runBlocking {
        // Lowering `versionCode` to 15 means the feed is no longer newer, so nothing is offered.
        assertNull(checker(feed.replace("\"versionCode\": 16", "\"versionCode\": 15")).check())
    }
}
