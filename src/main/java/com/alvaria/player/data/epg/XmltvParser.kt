/*
 * Streams an XMLTV document through a pull parser and hands each valid programme element to a
 * callback as an XmltvProgramme, without building a list. The parse loop holds the current
 * programme's fields in local variables. A programme start tag resets them and sets inProgramme,
 * title and desc tags fill them in, and the matching end tag checks and emits them. parseTime
 * turns the start and stop attributes into epoch milliseconds.
 */
package com.alvaria.player.data.epg

import java.io.InputStream
import java.time.LocalDateTime
import java.time.ZoneOffset
import org.xmlpull.v1.XmlPullParser

/**
 * The factory is invoked once for each parse call.
 */
class XmltvParser(private val newParser: () -> XmlPullParser) {
    fun parse(input: InputStream, onProgramme: (XmltvProgramme) -> Unit) {
        val parser = newParser()
        // A null encoding lets the pull parser work out the encoding from the input itself.
        parser.setInput(input, null)
        var channel: String? = null
        var start = 0L
        var stop = 0L
        var title: String? = null
        var description: String? = null
        // title/desc tags are only read while inside a <programme> element
        var inProgramme = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "programme" -> {
                        channel = parser.getAttributeValue(null, "channel")?.trim()
                        // A missing or unparsable time becomes 0, which the end-tag check then
                        // rejects.
                        start = parseTime(parser.getAttributeValue(null, "start")) ?: 0L
                        stop = parseTime(parser.getAttributeValue(null, "stop")) ?: 0L
                        title = null
                        description = null
                        inProgramme = true
                    }
                    "title" -> if (inProgramme) {
                        // nextText consumes through the closing title tag, so the loop's next()
                        // resumes after it.
                        val value = parser.nextText().trim()
                        // Only the first title in a programme is kept; later ones are read and
                        // dropped.
                        if (title == null) title = value
                    }
                    "desc" -> if (inProgramme) {
                        val value = parser.nextText().trim()
                        if (description == null) description = value
                    }
                }
                XmlPullParser.END_TAG -> if (parser.name == "programme") {
                    // Emits only with a non-empty channel, a positive start and a stop strictly
                    // after start; start equal to stop yields nothing.
                    if (!channel.isNullOrEmpty() && start > 0L && stop > start) {
                        // A blank or absent title falls back to "Sans titre"; a blank description
                        // becomes null.
                        onProgramme(XmltvProgramme(channel, start, stop, title?.takeIf { it.isNotBlank() } ?: "Sans titre", description?.takeIf { it.isNotBlank() }))
                    }
                    // Clearing the flag makes title and desc tags outside a programme ignored.
                    inProgramme = false
                }
            }
            event = parser.next()
        }
    }

    companion object {
        // XMLTV timestamp: YYYYMMDDhhmm[ss] with an optional [+-]hh[:]mm offset
        private val TIME = Regex("^(\\d{4})(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d{2})?\\s*([+-]\\d{2}:?\\d{2})?")
        fun parseTime(value: String?): Long? {
            val raw = value?.trim() ?: return null
            // find rather than a full match, so any text after the offset is ignored; no match
            // gives null.
            val match = TIME.find(raw)?.groupValues ?: return null
            // Out-of-range fields such as month 13 or hour 25 throw inside and come back as null.
            return runCatching {
                val zone = match[7].takeIf { it.isNotEmpty() }?.let { offset ->
                    val normalized = offset.replace(":", "")
                    // For "-05:30": the colon is removed, sign is -1, hours 5 and minutes 30,
                    // giving ofHoursMinutes(-5, -30).
                    val sign = if (normalized[0] == '-') -1 else 1
                    val hours = normalized.substring(1, 3).toInt()
                    val minutes = normalized.substring(3, 5).toInt()
                    ZoneOffset.ofHoursMinutes(sign * hours, sign * minutes)
                } ?: ZoneOffset.UTC
                // An absent seconds group is empty and counts as 0 seconds.
                LocalDateTime.of(match[1].toInt(), match[2].toInt(), match[3].toInt(), match[4].toInt(), match[5].toInt(), match[6].ifEmpty { "0" }.toInt())
                    .toInstant(zone)
                    .toEpochMilli()
            }.getOrNull()
        }
    }
}
