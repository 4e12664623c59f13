/*
 * Playlist header data: an optional EPG URL plus an attribute map.
 */
package com.alvaria.player.data.m3u

data class M3uHeader(val epgUrl: String? = null, val attributes: Map<String, String> = emptyMap())
