/*
 * Exposes channel and category queries from the database for the library, home and search screens,
 * plus channel-up/down navigation. Most observable queries go through filtered, which feeds the
 * live French-only setting into the DAO call and restarts the query whenever that setting flips.
 * Paged lists share a single PagingConfig, and a new Pager is built for each flag value. Home
 * category rows stack two levels of flatMapLatest: one for the flag and one for the category list.
 * The one-shot lookups and neighbor do not react to settings changes.
 */
package com.alvaria.player.data.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.CategoryDao
import com.alvaria.player.data.db.CategoryEntity
import com.alvaria.player.data.db.CategoryWithCount
import com.alvaria.player.data.db.ChannelDao
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.KindCount
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.prefs.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Thin wrapper over the DAOs that applies the global "French only" filter
 * (read live from settings, so UI using it re-queries instantly on toggle) and
 * exposes paging + detail lookups. All heavy querying stays in the DAOs.
 */
@Singleton
class ChannelRepository @Inject constructor(
    db: AppDatabase,
    private val settings: SettingsRepository,
) {
    private val channelDao = db.channelDao()
    private val categoryDao = db.categoryDao()

    /**
     * distinctUntilChanged stops changes to unrelated settings from re-running every query that
     * depends on this flag.
     */
    private val frenchOnly: Flow<Boolean> = settings.settings.map { it.frenchOnly }.distinctUntilChanged()

    /**
     * flatMapLatest cancels the inner flow built for the old flag value before running block
     * again, so a toggle from true to false drops the running query and starts a fresh one.
     */
    private fun <T> filtered(block: (Boolean) -> Flow<T>): Flow<T> = frenchOnly.flatMapLatest(block)

    // ---- Library ----
    fun kindCounts(sourceId: Long): Flow<List<KindCount>> = filtered { channelDao.observeKindCounts(sourceId, it) }

    /**
     * Unlike its neighbours, this count does not take the French-only flag.
     */
    fun total(sourceId: Long): Flow<Int> = channelDao.observeTotal(sourceId)

    fun categories(sourceId: Long, kind: ContentKind): Flow<List<CategoryWithCount>> =
        filtered { categoryDao.observe(sourceId, kind, it) }

    /**
     * The query is trimmed before it reaches the DAO, and each flag change builds a new Pager, so
     * paging starts over from the top.
     */
    fun channels(sourceId: Long, kind: ContentKind, categoryId: Long?, query: String): Flow<PagingData<ChannelEntity>> =
        filtered { fo ->
            Pager(PAGING, null) { channelDao.paging(sourceId, kind, categoryId, query.trim(), fo) }.flow
        }

    fun search(query: String, kinds: List<ContentKind>): Flow<PagingData<ChannelEntity>> =
        filtered { fo ->
            Pager(PAGING, null) { channelDao.search(query.trim(), kinds, fo) }.flow
        }

    suspend fun channel(id: Long): ChannelEntity? = channelDao.get(id)

    // ---- Home ----
    fun recent(sourceId: Long, kind: ContentKind, limit: Int = 24): Flow<List<ChannelEntity>> =
        filtered { channelDao.observeRecent(sourceId, kind, limit, it) }

    fun first(sourceId: Long, kind: ContentKind, limit: Int = 24): Flow<List<ChannelEntity>> =
        filtered { channelDao.observeFirst(sourceId, kind, limit, it) }

    /** Home rows: for each of up to [rows] categories, up to [perRow] of its channels. */
    fun categoryRows(sourceId: Long, kind: ContentKind, rows: Int = 4, perRow: Int = 20): Flow<List<CategoryRow>> =
        filtered { fo ->
            categoryDao.observeNonEmpty(sourceId, kind, rows, fo).flatMapLatest { cats ->
                if (cats.isEmpty()) {
                    // The empty case gets its own flow that emits an empty list, so the screen
                    // still receives an update when no category qualifies.
                    flowOf(emptyList())
                } else {
                    // combine emits only after every category's flow has produced a value, then
                    // re-emits the whole list whenever any row changes, keeping the order of cats.
                    combine(
                        cats.map { c ->
                            channelDao.observeByCategory(c.id, perRow, fo).map { CategoryRow(c, it) }
                        },
                    ) { it.toList() }
                }
            }
        }

    suspend fun category(id: Long): CategoryEntity? = categoryDao.get(id)

    // Channel zapping (channel-up / channel-down) within the current category, wrapping around at the ends.
    suspend fun neighbor(item: PlayableItem, forward: Boolean): PlayableItem? {
        // Zapping applies only to LIVE and MOVIE items; every other kind gets null.
        if (item.kind != ContentKind.LIVE && item.kind != ContentKind.MOVIE) return null
        val pos = resolvePosition(item) ?: return null
        // This reads a one-time snapshot of the setting rather than the live flow.
        val fo = settings.current.frenchOnly
        // If nothing lies past pos, the query is repeated from Int.MIN_VALUE, which wraps to the
        // first channel, so next from the last channel lands on the first one (previous wraps the
        // same way via Int.MAX_VALUE).
        val found = if (forward) {
            channelDao.next(item.sourceId, item.kind, item.categoryId, pos, fo)
                ?: channelDao.next(item.sourceId, item.kind, item.categoryId, Int.MIN_VALUE, fo)
        } else {
            channelDao.previous(item.sourceId, item.kind, item.categoryId, pos, fo)
                ?: channelDao.previous(item.sourceId, item.kind, item.categoryId, Int.MAX_VALUE, fo)
        }
        // When the category holds only this item, the wrap returns the item itself, and that
        // result is turned into null.
        return found?.takeIf { it.streamKey != item.streamKey }?.toPlayable()
    }

    /**
     * An item without a channelId is looked up by its stream key; if that finds nothing, neighbor
     * returns null.
     */
    private suspend fun resolvePosition(item: PlayableItem): Int? =
        if (item.channelId != null) item.position else channelDao.findByKey(item.sourceId, item.kind, item.streamKey)?.position

    suspend fun find(sourceId: Long, kind: ContentKind, streamKey: String): ChannelEntity? =
        channelDao.findByKey(sourceId, kind, streamKey)

    companion object {
        // A new page loads once the list gets within 40 items of the loaded end, and no
        // placeholders are shown for unloaded rows.
        private val PAGING = PagingConfig(pageSize = 80, prefetchDistance = 40, enablePlaceholders = false)
    }
}
