/*
 * Requests the VOD category list from the repository's Xtream client with the held credentials.
 * Like the other Fetch steps, its invoke takes no scope.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCategory
import com.alvaria.player.data.xtream.XtreamCredentials

internal class SourceRepositoryImportXtreamVodCategoriesFetch(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    suspend operator fun invoke(): List<XtreamCategory> =
        repository.xtream.vodCategories(credentials)
}
