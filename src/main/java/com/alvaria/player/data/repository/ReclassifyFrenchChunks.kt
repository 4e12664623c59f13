/*
 * Clears the French mark on a source's channels, then marks the given ids in chunks of at most
 * 900.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.db.SourceEntity

internal class ReclassifyFrenchChunks(
    private val repository: SourceRepository,
    private val source: SourceEntity,
    private val frenchIds: List<Long>,
) {
    suspend operator fun invoke() {
        // Clearing first leaves unlisted channels unmarked.
        repository.channelDao.clearFrench(source.id)
        // Marquage par lots de 900 identifiants
        for (chunk in frenchIds.chunked(900)) repository.channelDao.markFrench(chunk)
    }
}
