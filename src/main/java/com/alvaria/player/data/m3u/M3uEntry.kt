/*
 * Holds one parsed playlist entry and classifies it from its URL as live, movie or series episode.
 * Duration defaults to -1, and the optional tvg and HTTP fields default to null.
 */
package com.alvaria.player.data.m3u

import com.alvaria.player.data.model.ContentKind

data class M3uEntry(
    val name: String,
    val url: String,
    val duration: Long = -1,
    val tvgId: String? = null,
    val tvgName: String? = null,
    val tvgLogo: String? = null,
    val groupTitle: String? = null,
    val userAgent: String? = null,
    val referrer: String? = null,
    val attributes: Map<String, String> = emptyMap(),
) {
    fun guessKind(): ContentKind {
        // The query string and anything after '|' are cut first, so "a.mp4?t=1" still ends with
        // ".mp4".
        val lower = url.substringBefore('?').substringBefore('|').lowercase()
        return when {
            "/series/" in lower -> ContentKind.SERIES_EPISODE
            "/movie/" in lower -> ContentKind.MOVIE
            // The extension alone is not enough: with the default duration of -1 an .mp4 URL
            // counts as LIVE.
            VOD_EXTENSIONS.any { lower.endsWith(it) } && duration > 0L -> ContentKind.MOVIE
            else -> ContentKind.LIVE
        }
    }

    /**
     * Leaves out url and attributes.
     */
    override fun toString(): String = "M3uEntry(name=$name, group=$groupTitle, tvgId=$tvgId)"

    private companion object {
        private val VOD_EXTENSIONS = listOf(".mp4", ".mkv", ".avi", ".mov", ".webm")
    }
}
