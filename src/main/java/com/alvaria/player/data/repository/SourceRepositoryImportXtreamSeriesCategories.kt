/*
 * Loads series categories as an optional import step by passing a
 * SourceRepositoryImportXtreamSeriesCategoriesFetch to repository.optional.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCategory
import com.alvaria.player.data.xtream.XtreamCredentials

import kotlinx.coroutines.CoroutineScope

internal class SourceRepositoryImportXtreamSeriesCategories(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    /**
     * A new fetch object is built on each call, and a null result comes from repository.optional,
     * not the client.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<XtreamCategory>? =
        repository.optional(SourceRepositoryImportXtreamSeriesCategoriesFetch(repository, credentials)::invoke)
}
