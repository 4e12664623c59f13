/*
 * Fetches the live category list for the held credentials through the repository's Xtream client,
 * as a callable import step.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCategory
import com.alvaria.player.data.xtream.XtreamCredentials

import kotlinx.coroutines.CoroutineScope

internal class SourceRepositoryImportXtreamLiveCategories(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    /**
     * This call is not wrapped in repository.optional, unlike the series steps, so the returned
     * list is non-null.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<XtreamCategory> =
        repository.xtream.liveCategories(credentials)
}
