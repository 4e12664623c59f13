package com.alvaria.player.data.repository

import androidx.room.withTransaction
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.ChannelDao
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.xtream.XtreamClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

@Singleton
class SourceRepository @Inject constructor(
    private val db: AppDatabase,
    private val xtream: XtreamClient,
    val sourceDao: SourceDao,
    val channelDao: ChannelDao,
) {
    // Xtream import: authenticates, fetches categories and streams in parallel, and stores the results.
    suspend fun importXtream(source: SourceEntity): Map<ContentKind, Int> = coroutineScope {
        val credentials = credentials(source)
        setProgress(source.id, "Authentification…")
        // Authentication runs before any download; if it throws, the scope fails and nothing is
        // fetched or stored.
        val account = xtream.authenticate(credentials)
        setProgress(source.id, "Téléchargement des chaînes, films et séries…")
        // The six requests run concurrently; if any fails, coroutineScope cancels the rest and
        // nothing is saved.
        val liveCats = async { xtream.liveCategories(credentials) }
        val liveStreams = async { xtream.liveStreams(credentials) }
        val vodCats = async { xtream.vodCategories(credentials) }
        val seriesCats = async { xtream.seriesCategories(credentials) }
        val vodStreams = async { xtream.vodStreams(credentials) }
        val seriesStreams = async { xtream.seriesStreams(credentials) }
        val live = liveStreams.await()
        val vod = vodStreams.await()
        val series = seriesStreams.await()
        val categories = mapOf(
            ContentKind.LIVE to liveCats.await(),
            ContentKind.MOVIE to vodCats.await(),
            ContentKind.SERIES to seriesCats.await(),
        )
        setProgress(source.id, "Enregistrement de ${live.size + vod.size + series.size} entrées…")
        // Artwork is read before the transaction, keyed by kind and stream key; a repeated pair
        // keeps only the last row.
        val preservedArtwork = channelDao.artwork(source.id).associateBy { it.kind to it.streamKey }
        // The catalog is written all-or-nothing.
        db.withTransaction {
            saveCatalog(source, categories, live, vod, series, preservedArtwork)
        }
        val result = mapOf(
            ContentKind.LIVE to live.size,
            ContentKind.MOVIE to vod.size,
            ContentKind.SERIES to series.size,
        )
        // Re-reads the row instead of copying source, so fields changed during import survive; a
        // deleted source gets no update. Seconds become milliseconds, and a null expiry is stored
        // as null.
        sourceDao.get(source.id)?.let { freshSource ->
            sourceDao.update(freshSource.copy(expiresInEpochMillis = account.expiresAtEpochSec?.times(1_000)))
        }
        result
    }

}
