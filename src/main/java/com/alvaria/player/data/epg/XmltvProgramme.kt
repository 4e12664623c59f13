/*
 * One programme from XmltvParser, with times in epoch milliseconds.
 */
package com.alvaria.player.data.epg

data class XmltvProgramme(
    val channel: String,
    val start: Long,
    val stop: Long,
    val title: String,
    val description: String?,
)
