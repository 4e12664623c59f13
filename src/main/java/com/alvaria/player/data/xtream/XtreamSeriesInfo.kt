package com.alvaria.player.data.xtream

/**
 * Info detallada de una serie: sinopsis y temporadas → episodios.
 */
data class XtreamSeriesInfo(
    val name: String?,
    val cover: String?,
    val plot: String?,
    val genre: String?,
    val releaseDate: String?,
    val episodesBySeason: Map<Int, List<XtreamEpisode>>,
    /** Reparto. */
    val cast: String? = null,
    /** Director. */
    val director: String? = null,
    /** Rating en texto. */
    val rating: String? = null,
    /** Todos los backdrops disponibles. */
    val backdrops: List<String> = emptyList(),
    /** Id de YouTube del trailer. */
    val trailerYoutubeId: String? = null,
)
