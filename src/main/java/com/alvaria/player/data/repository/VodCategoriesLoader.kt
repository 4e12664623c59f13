package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCategory
import com.alvaria.player.data.xtream.XtreamCredentials

/**
 * Chargement des catégories VOD de la source Xtream, passé par `optional`.
 */
internal class VodCategoriesLoader(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {
    /**
     * The request is wrapped in repository.optional rather than run directly, and its result is
     * returned unchanged.
     */
    suspend operator fun invoke(): List<XtreamCategory> =
        repository.optional(SourceRepositoryImportXtreamVodCategoriesFetch(repository, credentials)::invoke)
}
