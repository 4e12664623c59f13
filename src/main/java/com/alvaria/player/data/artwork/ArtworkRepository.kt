/*
 * Finds a replacement poster for movie, series and episode channels whose artwork failed, trying
 * the source's Xtream details first and then a TMDB search. Hits are cached in found and misses in
 * missing, one lookup per channel id is shared among callers, and gate allows at most three
 * lookups at once. Results and artwork passed to remember wait in pending until the background
 * loop writes them in one transaction every 2.5 seconds. A changed TMDB key clears the misses and
 * re-enables TMDB.
 */
package com.alvaria.player.data.artwork

import android.util.Log
import androidx.room.withTransaction
import com.alvaria.player.core.util.ImageUrls
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.core.util.TitleCleaner
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.repository.SourceRepository
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

@Singleton
class ArtworkRepository @Inject constructor(
    private val db: AppDatabase,
    private val sources: SourceRepository,
    private val tmdb: TmdbClient,
    private val settings: SettingsRepository,
    private val scope: CoroutineScope
) : ArtworkResolver {

    private val channelDao = db.channelDao()
    private val sourceDao = db.sourceDao()
    private val found = ConcurrentHashMap<Long, String>()
    private val missing = ConcurrentHashMap.newKeySet<Long>()
    /**
     * One shared Deferred per channel id, so concurrent callers await the same lookup instead of
     * starting their own.
     */
    private val inFlight = ConcurrentHashMap<Long, Deferred<Artwork?>>()
    /**
     * Artwork waiting for the next flush; a newer value for the same id replaces the older one.
     */
    private val pending = ConcurrentHashMap<Long, Artwork>()
    private val gate = Semaphore(3)

    /**
     * Once TMDB refuses the key, searchTmdb returns null without calling TMDB until the key
     * setting changes.
     */
    @Volatile private var tmdbKeyRejected = false

    init {
        // Periodically writes the collected artwork to the database.
        scope.launch {
            while (true) {
                delay(2_500)
                flush()
            }
        }
        // A changed TMDB key resets the misses and the rejected flag.
        scope.launch {
            settings.settings
                .map { it.tmdbKeyEncrypted }
                .distinctUntilChanged()
                .drop(1)
                .collect {
                    missing.clear()
                    tmdbKeyRejected = false
                }
        }
    }

    override suspend fun resolve(channel: ChannelEntity, brokenUrl: String): String? {
        if (channel.kind != ContentKind.MOVIE &&
            channel.kind != ContentKind.SERIES &&
            channel.kind != ContentKind.SERIES_EPISODE
        ) return null
        val id = channel.id
        // A cached poster is reused unless it is the very URL that just failed, in which case a
        // new lookup runs.
        found[id]?.takeIf { it != brokenUrl }?.let { return it }
        if (id in missing) return null
        val task = inFlight.getOrPut(id) {
            scope.async {
                // The task runs in the repository scope, so a cancelled caller does not cancel the
                // lookup other callers share.
                gate.withPermit { lookup(channel, brokenUrl) }
            }
        }
        val result = try {
            task.await()
        } finally {
            // Removed even when the lookup throws, so the next call starts a fresh task.
            inFlight.remove(id)
        }
        // A null result, or a poster equal to the failed URL, marks the id as missing, and later
        // calls return null at once.
        val poster = result?.poster?.takeIf { it != brokenUrl } ?: run {
            missing += id
            return null
        }
        found[id] = poster
        pending[id] = result.copy(poster = poster)
        return poster
    }

    fun remember(channel: ChannelEntity, poster: String?, backdrop: String?) {
        val cleanPoster = ImageUrls.clean(poster) ?: return
        // Skips artwork that brings nothing new: the poster equals the current logo, and either no
        // backdrop is given or the channel already has one.
        if (cleanPoster == channel.logoUrl && (backdrop == null || channel.backdropUrl != null)) return
        found[channel.id] = cleanPoster
        pending[channel.id] = Artwork(cleanPoster, ImageUrls.clean(backdrop))
    }

    private suspend fun lookup(channel: ChannelEntity, brokenUrl: String?): Artwork? {
        val source = sourceDao.get(channel.sourceId) ?: return null
        // Movies use vodInfo and series use seriesInfo; episodes get null here, and any exception
        // is swallowed, so both fall through to TMDB.
        if (source.type == SourceType.XTREAM) {
            val details = runCatching {
                when (channel.kind) {
                    ContentKind.MOVIE -> sources.vodInfo(channel.sourceId, channel.streamKey)
                        ?.let { Artwork(it.poster, it.backdrops.firstOrNull()) }
                    ContentKind.SERIES -> sources.seriesInfo(channel.sourceId, channel.streamKey)
                        .let { Artwork(it.cover, it.backdrops.firstOrNull()) }
                    else -> null
                }
            }.getOrNull()
            ImageUrls.clean(details?.poster)?.let { poster ->
                if (poster != brokenUrl && poster != channel.logoUrl) {
                    return Artwork(poster, ImageUrls.clean(details?.backdrop))
                }
            }
        }
        return searchTmdb(channel)
    }

    private suspend fun searchTmdb(channel: ChannelEntity): Artwork? {
        if (tmdbKeyRejected) return null
        val key = settings.tmdbKey() ?: return null
        val parsed = TitleCleaner.clean(channel.name)
        return try {
            // Searches with the year parsed from the name, else the channel's year; if that finds
            // nothing and the name held a year, it retries with no year. Series and episodes
            // search TV.
            tmdb.search(
                key = key,
                title = parsed.title,
                year = parsed.year ?: channel.year,
                tv = channel.kind != ContentKind.MOVIE
            ) ?: parsed.year?.let {
                tmdb.search(
                    key = key,
                    title = parsed.title,
                    year = null,
                    tv = channel.kind != ContentKind.MOVIE
                )
            }
        } catch (_: TmdbKeyException) {
            tmdbKeyRejected = true
            Log.w(TAG, "Clé TMDB refusée")
            null
        } catch (error: Exception) {
            // The error message is passed through Redactor before logging.
            Log.w(TAG, "Recherche d'affiche impossible : ${Redactor.redact(error.message)}")
            null
        }
    }

    private suspend fun flush() {
        if (pending.isEmpty()) return
        // Each id is removed one by one, so entries added after the key snapshot stay for the next
        // flush.
        val updates = pending.keys.toList().mapNotNull { id ->
            pending.remove(id)?.let { id to it }
        }
        // On failure the removed updates are only logged and are not put back into pending.
        runCatching {
            db.withTransaction {
                updates.forEach { (id, artwork) ->
                    if (artwork.poster != null) {
                        channelDao.updateArtwork(id, artwork.poster, artwork.backdrop)
                    }
                }
            }
        }.onFailure { Log.w(TAG, "Enregistrement des affiches impossible", it) }
    }

    private companion object {
        const val TAG = "ArtworkRepository"
    }
}
