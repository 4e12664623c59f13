/*
 * Calls the Xtream series request with the held credentials. Its scope-free invoke is what
 * SourceRepositoryImportXtreamSeries hands to repository.optional.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamSeries

internal class SourceRepositoryImportXtreamSeriesFetch(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    suspend operator fun invoke(): List<XtreamSeries> =
        repository.xtream.series(credentials)
}
