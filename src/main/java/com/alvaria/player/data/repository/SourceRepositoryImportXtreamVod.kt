/*
 * Loads VOD streams as an optional import step by passing a SourceRepositoryImportXtreamVodFetch
 * to repository.optional.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamStream

import kotlinx.coroutines.CoroutineScope

internal class SourceRepositoryImportXtreamVod(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    /**
     * A new fetch object is built on each call, and a null result comes from repository.optional.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<XtreamStream>? =
        repository.optional(SourceRepositoryImportXtreamVodFetch(repository, credentials)::invoke)
}
