/*
 * Loads the series list as an optional import step by passing a
 * SourceRepositoryImportXtreamSeriesFetch to repository.optional.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamSeries

import kotlinx.coroutines.CoroutineScope

internal class SourceRepositoryImportXtreamSeries(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    /**
     * A new fetch object is built on each call, and a null result comes from repository.optional.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<XtreamSeries>? =
        repository.optional(SourceRepositoryImportXtreamSeriesFetch(repository, credentials)::invoke)
}
