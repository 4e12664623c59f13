/*
 * Holds one stream entry as immutable values; all fields but streamId, name and hasArchive are
 * nullable, and year defaults to null.
 */
package com.alvaria.player.data.xtream

data class XtreamStream(
    val streamId: String,
    val name: String,
    val num: Int?,
    val icon: String?,
    val categoryId: String?,
    val epgChannelId: String?,
    val containerExtension: String?,
    val rating: String?,
    val added: Long?,
    val hasArchive: Boolean,
    val year: String? = null,
)
