/*
 * Derives a display title and an optional year from an IPTV name. The year is read first from the
 * untouched name, then a fixed chain of regex replacements turns matched fragments into spaces
 * before the final trim.
 */
package com.alvaria.player.core.util

/**
 * Extrait un titre propre et une année d'un nom IPTV.
 */
object TitleCleaner {

    data class Cleaned(val title: String, val year: String?)

    private val YEAR = Regex("")
    private val BRACKETS = Regex("")
    private val PREFIX = Regex("")
    /**
     * Whole-word and case-insensitive matching, so tags inside longer words survive, and web-?dl
     * covers both webdl and web-dl.
     */
    private val TAGS = Regex(
        """(?i)\b(4k|uhd|fhd|hd|sd|hevc|h265|x265|multi|vostfr|vff|vfq|vf|truefrench|french|subfrench|""" +
            """bluray|web-?dl|webrip|1080p|720p|2160p|imax)\b""",
    )
    private val EPISODE = Regex("")

    fun clean(name: String): Cleaned {
        val year = YEAR.find(name)?.groupValues?.drop(1)?.firstOrNull { it.isNotEmpty() }

        var s = name
        repeat(2) { s = s.replace(PREFIX, "") } // deux passes : les préfixes peuvent être empilés
        s = s.replace(BRACKETS, " ")
            .replace(EPISODE, " ")
            .replace(TAGS, " ")
        year?.let { s = s.replace(Regex("" + it + ""), " ") }
        s = s.replace(Regex(""), " ")
            .replace(Regex(""), " ")
            .trim()
            .trim(*charArrayOf())

        /**
         * If cleaning removes everything, the trimmed original name is kept.
         */
        return Cleaned(title = s.ifEmpty { name.trim() }, year = year)
    }
}
