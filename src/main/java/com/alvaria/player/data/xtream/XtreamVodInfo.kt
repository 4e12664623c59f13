/*
 * Holds the detail fields of one item as immutable values; every field is nullable except
 * backdrops, which is a non-null list that may be empty.
 */
package com.alvaria.player.data.xtream

data class XtreamVodInfo(
    val name: String?,
    val originalName: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val country: String?,
    val releaseDate: String?,
    val rating: String?,
    val durationSecs: Int?,
    val poster: String?,
    val backdrops: List<String>,
    val trailerYoutubeId: String?,
    val containerExtension: String?,
)
