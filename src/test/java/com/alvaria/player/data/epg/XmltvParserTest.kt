/*
 * Feeds XMLTV documents to XmltvParser and checks which programmes it emits and how it converts
 * their times. `parse` gives the parser a fresh Android pull parser and collects every programme
 * that the callback receives. The main test mixes good entries with entries that should be dropped
 * or given defaults. The second test calls the static time parser directly.
 */
package com.alvaria.player.data.epg

import android.util.Xml
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmltvParserTest {
    private fun parse(xml: String): List<XmltvProgramme> {
        val out = mutableListOf<XmltvProgramme>()
        // The parser gets a factory rather than an instance, and it pushes each finished programme
        // to `out::add` instead of returning a list.
        XmltvParser { Xml.newPullParser() }.parse(xml.byteInputStream(), out::add)
        return out
    }

    @Test
    fun readsProgrammesWithTheirOffsetsAndDropsBrokenOnes() {
        val programmes = parse(
            """<?xml version="1.0" encoding="UTF-8"?>
            <tv>
              <channel id="tf1.fr"><display-name>TF1</display-name></channel>
              <programme channel="tf1.fr" start="20260101200000 +0100" stop="20260101210000 +0100">
                <title>Journal</title><title>News</title><desc>Le 20h</desc>
              </programme>
              <programme channel="tf1.fr" start="20260101210000 -0530" stop="20260101220000 -0530"><title> </title></programme>
              <programme channel="tf1.fr" start="20260101220000" stop="20260101210000"><title>Backwards</title></programme>
              <programme start="20260101220000" stop="20260101230000"><title>No channel</title></programme>
            </tv>""",
        )
        // Of four programmes, the one whose stop comes before its start and the one without a
        // channel are dropped; the one with a blank title is kept.
        assertEquals(2, programmes.size)
        val first = programmes[0]
        assertEquals("tf1.fr", first.channel)
        // 20:00 at +0100 is 19:00 UTC. When a programme has two titles, the first one wins.
        assertEquals(java.time.Instant.parse("2026-01-01T19:00:00Z").toEpochMilli(), first.start)
        assertEquals("Journal", first.title)
        assertEquals("Le 20h", first.description)
        // 21:00 at -0530 becomes 02:30 UTC on the following day, so negative offsets are added,
        // not subtracted.
        assertEquals(java.time.Instant.parse("2026-01-02T02:30:00Z").toEpochMilli(), programmes[1].start)
        // A title that is only whitespace is replaced by this default text, and a missing
        // description stays null.
        assertEquals("Sans titre", programmes[1].title)
        assertNull(programmes[1].description)
    }

    @Test
    fun timesOutOfRangeAreRefused() {
        // Month 13 fails to parse and gives null rather than rolling over into the next year; text
        // that is not a time also gives null.
        assertNull(XmltvParser.parseTime("20261301000000"))
        assertNull(XmltvParser.parseTime("tomorrow"))
    }
}
