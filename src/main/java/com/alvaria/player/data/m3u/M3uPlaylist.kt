/*
 * Holds the parsed header and all entries in file order.
 */
package com.alvaria.player.data.m3u

data class M3uPlaylist(
    val header: M3uHeader,
    val entries: List<M3uEntry>,
)
