/*
 * Checks that M3uUrlCredentials can take the username and password query parameters out of a
 * playlist URL and put them back. The first test makes a round trip; the second shows when `split`
 * gives up and returns null.
 */
package com.alvaria.player.data.m3u

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class M3uUrlCredentialsTest {
    @Test
    fun splitTakesTheCredentialsOutAndJoinPutsThemBack() {
        // `split` keeps scheme, host, port, path and the other parameters, and removes only the
        // two credential parameters.
        val parts = M3uUrlCredentials.split("http://tv.example:8080/get.php?username=bob&password=s3cret&type=m3u_plus")!!
        assertEquals("http://tv.example:8080/get.php?type=m3u_plus", parts.baseUrl)
        assertEquals("bob", parts.username)
        assertEquals("s3cret", parts.password)
        // `join` trims the padded username and places both credentials ahead of the remaining
        // query, which restores the original URL.
        assertEquals(
            "http://tv.example:8080/get.php?username=bob&password=s3cret&type=m3u_plus",
            M3uUrlCredentials.join(parts.baseUrl, " bob ", parts.password),
        )
    }

    @Test
    fun aUrlWithoutBothCredentialsIsNotSplit() {
        // A URL that carries only one of the two credentials is not split, and neither is text
        // that is not a URL.
        assertNull(M3uUrlCredentials.split("http://tv.example/playlist.m3u?username=bob"))
        assertNull(M3uUrlCredentials.split("not a url"))
    }
}
