/*
 * Fetches the live stream list for the held credentials through the repository's Xtream client, as
 * a callable import step.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamStream

import kotlinx.coroutines.CoroutineScope

internal class SourceRepositoryImportXtreamLive(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    /**
     * This call is not wrapped in repository.optional, unlike the series and VOD steps, so the
     * result is non-null.
     */
    suspend operator fun invoke(scope: CoroutineScope): List<XtreamStream> =
        repository.xtream.liveStreams(credentials)
}
