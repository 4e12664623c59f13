package com.alvaria.player.data.xtream

/** Resumen de una serie. Pertenece a una categoría. */
data class XtreamSeries(
    val seriesId: String,
    val name: String,
    val num: Int?,
    val cover: String?,
    val categoryId: String?,
    val plot: String?,
    val rating: String?,
    val releaseDate: String?,
    /** Género. */
    val genre: String? = null,
    /** Imagen de fondo. */
    val backdrop: String? = null,
    /** Marca de última modificación. */
    val lastModified: Long? = null,
) {
    /** "YYYY" extraído de releaseDate, null si no hay año válido. */
    val year: String?
        get() = releaseDate?.take(4)?.takeIf { it.length == 4 && it.all(Char::isDigit) }
}
