/*
 * Reads M3U playlist text line by line and turns each non-directive line into a stream entry,
 * described by the directive lines that came before it. Directive lines fill a mutable
 * PendingEntry. The next URL line consumes it through buildEntry and clears it, so one entry's
 * metadata never carries over to the next. The two collecting overloads gather entries into a list
 * and keep only the last header reported, while the callback overload hands out entries one at a
 * time. Attribute text becomes a map with lowercase keys, in which the first occurrence of a key
 * wins.
 */
package com.alvaria.player.data.m3u

import java.io.BufferedReader
import java.io.StringReader
import java.util.Locale

/**
 * Streaming M3U/M3U8 parser.
 */
class M3uParser {

    /**
     * Wraps the whole string in a reader, which use closes once the collecting overload returns.
     */
    fun parse(text: String): M3uPlaylist =
        BufferedReader(StringReader(text)).use(::parse)

    fun parse(reader: BufferedReader): M3uPlaylist {
        val entries = mutableListOf<M3uEntry>()
        // The default header is returned when no header line is seen; when several header lines
        // appear, each one replaces the previous.
        var header = M3uHeader()
        parse(
            reader = reader,
            onHeader = { header = it },
            onEntry = entries::add,
        )
        return M3uPlaylist(header = header, entries = entries)
    }

    /**
     * Parses one complete logical entry at a time. Only the current directives
     * are buffered, which keeps memory independent from very large playlists.
     */
    fun parse(
        reader: BufferedReader,
        onHeader: (M3uHeader) -> Unit = {},
        onEntry: (M3uEntry) -> Unit,
    ) {
        // The byte-order mark is stripped only from the very first line read, even if that line
        // turns out blank.
        var firstLine = true
        var pending: PendingEntry? = null

        while (true) {
            // readLine returns null at end of input, which ends the loop; directives left pending
            // with no URL after them are dropped without calling onEntry.
            var line = reader.readLine() ?: break
            if (firstLine) {
                firstLine = false
                line = line.removePrefix(BOM)
            }
            val trimmed = line.trim()
            // Blank lines are skipped without touching pending, so a blank line between the
            // directives and their URL does not lose metadata.
            if (trimmed.isEmpty()) continue

            when {
                trimmed.startsWith("", ignoreCase = true) -> {
                    onHeader(parseHeader(trimmed))
                }

                trimmed.startsWith(EXTINF, ignoreCase = true) -> {
                    // A new EXTINF replaces any pending entry outright, discarding directive
                    // values collected for it earlier.
                    pending = parseExtInf(trimmed)
                }

                trimmed.startsWith("", ignoreCase = true) -> {
                    val group = trimmed.substringAfter(':').trim()
                    // Creates the pending entry on demand, so this directive still applies to the
                    // next URL even without a preceding EXTINF.
                    val metadata = pending ?: PendingEntry().also { pending = it }
                    // A group-title attribute already taken from EXTINF has priority; this
                    // directive fills the group only when that is blank.
                    if (metadata.groupTitle.isNullOrBlank()) {
                        metadata.groupTitle = group
                    }
                }

                trimmed.startsWith("", ignoreCase = true) -> {
                    val (key, value) = splitOption(trimmed.substringAfter(':'))
                    val metadata = pending ?: PendingEntry().also { pending = it }
                    // Keys are matched case-insensitively; an unrecognised key is ignored, but it
                    // has still created a pending entry.
                    when (key.lowercase(Locale.ROOT)) {
                        "http-user-agent" -> metadata.userAgent = value
                        "http-referrer",
                        "http-referer" -> metadata.referrer = value
                    }
                }

                trimmed.startsWith(KODIPROP, ignoreCase = true) -> {
                    val (key, value) = splitOption(trimmed.substringAfter(':'))
                    val metadata = pending ?: PendingEntry().also { pending = it }
                    when {
                        // The value is read with the same option parsing as a pipe suffix on a URL
                        // line.
                        key.endsWith("stream_headers", ignoreCase = true) -> {
                            applyPipeHeaders(metadata, value)
                        }
                    }
                }

                // Unrecognised comment and directive lines are skipped and leave pending
                // untouched.
                trimmed.startsWith("#") -> Unit

                else -> {
                    // A URL line with no preceding directives gets default metadata: duration -1
                    // and no attributes.
                    val metadata = pending ?: PendingEntry()
                    pending = null
                    // pending is already cleared here, so a line that buildEntry rejects as empty
                    // also discards its metadata.
                    buildEntry(metadata, trimmed)?.let(onEntry)
                }
            }
        }
    }

    private fun parseHeader(line: String): M3uHeader {
        val rawAttributes = line.substringAfter("", "")
        val attributes = parseAttributes(
            rawAttributes.ifEmpty { line.drop(7) }
        )
        // Takes the first non-blank value among the listed attribute keys and keeps only the part
        // before its first comma, so a comma-separated list yields just its first URL.
        val value = sequenceOf("", "", "")
            .mapNotNull(attributes::get)
            .firstOrNull(String::isNotBlank)
            ?.substringBefore(',')
            ?.trim()
        return M3uHeader(epgUrl = value, attributes = attributes)
    }

    private fun parseExtInf(line: String): PendingEntry {
        // Takes the text after the first colon; with no colon the body is empty, which gives an
        // empty name and a null duration.
        val body = line.substringAfter(':', "")
        // Example: for -1 tvg-name="A, B",Channel, the quoted comma is skipped, so the name is
        // Channel and the attributes keep A, B whole.
        val separator = findNameSeparator(body)
        val metadata = if (separator >= 0) body.substring(0, separator) else body
        val displayName = if (separator >= 0) body.substring(separator + 1).trim() else ""

        // The duration is the first whitespace-delimited token; when it parses, it is removed
        // before the attributes are parsed, otherwise all of the metadata is treated as
        // attributes.
        val duration = metadata
            .trimStart()
            .takeWhile { !it.isWhitespace() }
            .toDoubleOrNull()
        val attributes = parseAttributes(
            if (duration != null) metadata.trimStart().drop(metadata.trimStart().takeWhile { !it.isWhitespace() }.length)
            else metadata
        )

        // toLong truncates fractional durations (12.9 becomes 12); a missing or unparseable
        // duration becomes -1.
        return PendingEntry(
            name = displayName,
            duration = duration?.toLong() ?: -1L,
            attributes = attributes,
            groupTitle = attributes["group-title"],
        )
    }

    /**
     * Tracks a single open quote character, so the other quote kind inside it is literal; an
     * unterminated quote hides every later comma and returns -1.
     */
    private fun findNameSeparator(body: String): Int {
        var quote: Char? = null
        body.forEachIndexed { index, char ->
            when {
                quote != null && char == quote -> quote = null
                quote == null && (char == '"' || char == '\'') -> quote = char
                quote == null && char == ',' -> return index
            }
        }
        return -1
    }

    private fun buildEntry(pending: PendingEntry, rawUrl: String): M3uEntry? {
        val separator = rawUrl.indexOf('|')
        // The check is separator > 0, so a line beginning with a pipe is kept whole; pipe headers
        // are applied after the directives and override them.
        val withoutKodiHeaders = if (separator > 0) {
            applyPipeHeaders(pending, rawUrl.substring(separator + 1))
            rawUrl.substring(0, separator)
        } else {
            rawUrl
        }

        val streamUrl = withoutKodiHeaders.trim()
        if (streamUrl.isEmpty()) return null

        val attrs = pending.attributes
        val nameAttribute = attrs[""]?.takeIf(String::isNotBlank)
        val displayedName = pending.name.takeIf(String::isNotBlank)
        val name = displayedName
            ?: nameAttribute
            ?: streamUrl.substringBefore('?').trimEnd(*charArrayOf()).substringAfterLast('/').ifBlank { streamUrl }

        // User agent and referrer from directives or pipe headers win over EXTINF attributes;
        // blank tag values become null.
        return M3uEntry(
            name = name,
            url = streamUrl,
            duration = pending.duration,
            tvgId = attrs[""]?.takeIf(String::isNotBlank),
            tvgName = nameAttribute,
            tvgLogo = (attrs[""] ?: attrs["logo"])?.takeIf(String::isNotBlank),
            groupTitle = pending.groupTitle?.takeIf(String::isNotBlank),
            userAgent = pending.userAgent ?: attrs["user-agent"] ?: attrs["http-user-agent"],
            referrer = pending.referrer ?: attrs["http-referrer"] ?: attrs["referrer"],
            attributes = attrs,
        )
    }

    /**
     * Only user-agent and referrer or referer are recognised, case-insensitively; a later option
     * overwrites an earlier one.
     */
    private fun applyPipeHeaders(target: PendingEntry, headers: String) {
        headers.split(*charArrayOf()).forEach { option ->
            val (key, value) = splitOption(option)
            when (key.lowercase(Locale.ROOT)) {
                "user-agent" -> target.userAgent = value
                "referrer",
                "referer" -> target.referrer = value
            }
        }
    }

    private fun splitOption(option: String): Pair<String, String> {
        val separator = option.indexOf('=')
        if (separator < 0) return option.trim() to ""
        return option.substring(0, separator).trim() to option.substring(separator + 1).trim()
    }

    /**
     * Mutable per-entry accumulator that is filled by directives and read once by buildEntry.
     */
    private class PendingEntry(
        var name: String = "",
        var duration: Long = -1L,
        var attributes: Map<String, String> = emptyMap(),
        var groupTitle: String? = null,
        var userAgent: String? = null,
        var referrer: String? = null,
    )

    companion object {
        private const val BOM = "\uFEFF"
        private const val EXTINF = "#EXTINF"
        private const val KODIPROP = "#KODIPROP:"

        private val ATTRIBUTE = Regex("")

        /**
         * Blank text gives an empty map; keys are lowercased and putIfAbsent keeps the earliest
         * value of a duplicate key, taken from the first value group that matched, or empty.
         */
        internal fun parseAttributes(text: String): Map<String, String> {
            if (text.isBlank()) return emptyMap()
            return buildMap {
                ATTRIBUTE.findAll(text).forEach { match ->
                    val key = match.groupValues[1].lowercase(Locale.ROOT)
                    val value = match.groups[2]?.value
                        ?: match.groups[3]?.value
                        ?: match.groups[4]?.value
                        ?: ""
                    putIfAbsent(key, value.trim())
                }
            }
        }
    }
}
