/*
 * Buckets imported M3U triples by their ContentKind, so Kotlin Grouping operations such as
 * eachCount or fold can pull them lazily from the source.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.m3u.M3uEntry
import com.alvaria.player.data.model.ContentKind

import kotlin.collections.Grouping

class SourceRepositoryImportM3uGrouping(
    private val source: Iterable<Triple<ContentKind, String, M3uEntry>>,
) : Grouping<Triple<ContentKind, String, M3uEntry>, ContentKind> {

    override fun sourceIterator(): Iterator<Triple<ContentKind, String, M3uEntry>> =
        source.iterator()

    /**
     * Only the first component decides the bucket; the String and entry are ignored.
     */
    override fun keyOf(element: Triple<ContentKind, String, M3uEntry>): ContentKind =
        element.first
}
