/*
 * Describes one playable entry from a source, whether a live channel, a movie or a series episode.
 * Its key property joins sourceId, kind and streamKey into one string, and toString prints only
 * the source, kind and title.
 */
package com.alvaria.player.data.model

/** Élément lisible commun : live / VOD / épisode série. */
data class PlayableItem(
    val sourceId: Long,
    val kind: ContentKind,
    val streamKey: String,
    val title: String,
    val logoUrl: String? = null,
    val tvgId: String? = null,
    val containerExt: String? = null,
    val userAgent: String? = null,
    val referrer: String? = null,
    val categoryId: Long? = null,
    val position: Int = 0,
    val channelId: Long? = null,
    val subtitle: String? = null,
) {
    val key: String get() = itemKey(sourceId, kind, streamKey)

    val isLive: Boolean get() = kind == ContentKind.LIVE

    override fun toString(): String = "PlayableItem(source=$sourceId, kind=$kind, title=$title)"

    companion object {
        /**
         * For example, itemKey(3, ContentKind.LIVE, "42") yields "3|LIVE|42", the same string the
         * key property builds.
         */
        fun itemKey(sourceId: Long, kind: ContentKind, streamKey: String) = "$sourceId|$kind|$streamKey"
    }
}
