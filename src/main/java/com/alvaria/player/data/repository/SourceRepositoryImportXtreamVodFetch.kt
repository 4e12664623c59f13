/*
 * Calls the Xtream VOD streams request with the held credentials. Its scope-free invoke is what
 * SourceRepositoryImportXtreamVod hands to repository.optional.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamStream

internal class SourceRepositoryImportXtreamVodFetch(
    private val repository: SourceRepository,
    private val credentials: XtreamCredentials,
) {

    suspend operator fun invoke(): List<XtreamStream> =
        repository.xtream.vodStreams(credentials)
}
