package com.alvaria.player.data.xtream

/** Episodio de una temporada. */
data class XtreamEpisode(
    val id: String,
    val season: Int,
    val episodeNum: Int,
    val title: String,
    val containerExtension: String?,
    val plot: String?,
    val durationSecs: Int?,
    val image: String?,
)
