/*
 * Calls the Xtream series categories request with the held credentials. Its scope-free invoke is
 * what SourceRepositoryImportXtreamSeriesCategories hands to repository.optional.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCategory
import com.alvaria.player.data.xtream.XtreamCredentials

internal class SourceRepositoryImportXtreamSeriesCategoriesFetch(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    suspend operator fun invoke(): List<XtreamCategory> =
        repository.xtream.seriesCategories(credentials)
}
