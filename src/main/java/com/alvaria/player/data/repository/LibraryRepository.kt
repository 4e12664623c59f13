package com.alvaria.player.data.repository

import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.ChannelDao
import com.alvaria.player.data.db.FavoriteDao
import com.alvaria.player.data.db.FavoriteEntity
import com.alvaria.player.data.db.HistoryDao
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.model.PlayableItem
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Persistence-side helpers: favorites and watch history, keyed by [PlayableItem].
 */
@Singleton
class LibraryRepository @Inject constructor(db: AppDatabase) {

    private val favoriteDao = db.favoriteDao()
    private val historyDao = db.historyDao()
    private val channelDao = db.channelDao()

    val favorites: Flow<List<FavoriteEntity>> = favoriteDao.observeAll()

    /** Set of favorited stream keys for cheap "is this favorite?" lookups in lists. */
    val favoriteKeys: Flow<Set<String>> =
        favorites.map { list -> list.map { it.key }.toHashSet() }

    val history: Flow<List<HistoryEntity>> = historyDao.observeRecent()

    /** Toggle favorite for a playable item; returns the new favorite state. */
    suspend fun toggleFavorite(item: PlayableItem): Boolean {
        // An item is identified by sourceId, kind and streamKey together, the same triple used for
        // delete and lookups.
        val isFav = favoriteDao.count(item.sourceId, item.kind, item.streamKey) > 0
        if (isFav) {
            favoriteDao.delete(item.sourceId, item.kind, item.streamKey)
        } else {
            favoriteDao.upsert(
                FavoriteEntity(
                    sourceId = item.sourceId, kind = item.kind, streamKey = item.streamKey,
                    name = item.title, logoUrl = item.logoUrl, tvgId = item.tvgId,
                    containerExt = item.containerExt, categoryId = item.categoryId,
                ),
            )
        }
        // This is the state after the toggle, the inverse of the state checked above.
        return !isFav
    }

    /** Record a play, preserving any existing resume position for the same item. */
    suspend fun recordPlay(item: PlayableItem) {
        // The existing row is read first so the upsert keeps its saved position and duration; a
        // first play starts at 0.
        val existing = historyDao.get(item.sourceId, item.kind, item.streamKey)
        historyDao.upsert(
            HistoryEntity(
                sourceId = item.sourceId, kind = item.kind, streamKey = item.streamKey,
                name = item.title, subtitle = item.subtitle, logoUrl = item.logoUrl,
                tvgId = item.tvgId, containerExt = item.containerExt, categoryId = item.categoryId,
                positionMs = existing?.positionMs ?: 0L,
                durationMs = existing?.durationMs ?: 0L,
            ),
        )
    }

    /**
     * Persist the current resume position. Finished items (>95% watched) clear their
     * position so they don't show as resumable.
     */
    suspend fun savePosition(item: PlayableItem, positionMs: Long, durationMs: Long) {
        // Zero or negative duration never counts as finished. For example, with durationMs 100000,
        // any position above 95000 is stored as 0.
        val finished = durationMs > 0 && positionMs > durationMs * 0.95
        // The duration is stored even when the position is reset, and the time is the wall
        // clock.
        historyDao.updatePosition(
            sourceId = item.sourceId,
            kind = item.kind,
            streamKey = item.streamKey,
            positionMs = if (finished) 0L else positionMs,
            durationMs = durationMs,
            at = System.currentTimeMillis(),
        )
    }

    /** Saved resume position in ms for a VOD item, or 0 when there's none/it's live. */
    suspend fun resumePosition(item: PlayableItem): Long {
        // Live items never resume, even if a history row holds a position.
        if (item.isLive) return 0L
        return historyDao.get(item.sourceId, item.kind, item.streamKey)?.positionMs ?: 0L
    }

    suspend fun removeFromHistory(item: PlayableItem) {
        historyDao.delete(item.sourceId, item.kind, item.streamKey)
    }

    suspend fun clearHistory() {
        historyDao.clear()
    }

    /**
     * Resolve a playable item against the stored channel data by its [PlayableItem.streamKey],
     * keeping the item's subtitle. Returns [item] unchanged when no matching channel is found.
     */
    suspend fun refreshed(item: PlayableItem): PlayableItem {
        // The subtitle is carried over from the incoming item.
        val fresh = channelDao.findByKey(item.sourceId, item.kind, item.streamKey)
            ?.toPlayable(subtitle = item.subtitle)
        return fresh ?: item
    }
}
