/*
 * Returns series details from the shared cache keyed by source and series id, or fetches them via
 * Xtream with the source's credentials and caches them.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamSeriesInfo
import java.util.concurrent.CancellationException

internal class SeriesInfoLoader(
    private val sourceId: Long,
    private val seriesId: String,
    private val repository: SourceRepository,
) {
    suspend operator fun invoke(): XtreamSeriesInfo {
        val key = "$sourceId|$seriesId"
        // Reads lock too, since an access-ordered LinkedHashMap reorders on get; the lock is not
        // held during the fetch.
        synchronized(repository.seriesCache) { repository.seriesCache[key] }?.let { return it }
        // A deleted source fails before any fetch.
        val source = repository.sourceDao.get(sourceId) ?: throw SourceException("Source supprimée")
        return try {
            val info = repository.xtream.seriesInfo(repository.credentials(source), seriesId)
            synchronized(repository.seriesCache) { repository.seriesCache[key] = info }
            info
        } catch (ce: CancellationException) {
            // Leaving the screen cancels the load; that is no source error.
            throw ce
        } catch (error: Exception) {
            throw with(repository) { error.toUserError() }
        }
    }
}
