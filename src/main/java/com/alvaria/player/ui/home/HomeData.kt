/*
 * Holds one immutable snapshot of home-screen state: the sources, the selected one, per-kind
 * counts, content lists, category rows and programme entries keyed by string.
 */
package com.alvaria.player.ui.home

import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.EpgProgramEntity
import com.alvaria.player.data.db.FavoriteEntity
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.repository.CategoryRow

/**
 * Only sources and selected must be passed, and both may be null; every other field defaults to
 * empty, with frenchOnly true and total zero, so callers can build a partial state and fill it
 * later with copy.
 */
data class HomeData(
    val sources: List<SourceEntity>?,
    val selected: SourceEntity?,
    val counts: Map<ContentKind, Int> = emptyMap(),
    val featured: List<ChannelEntity> = emptyList(),
    val continueWatching: List<HistoryEntity> = emptyList(),
    val recentChannels: List<HistoryEntity> = emptyList(),
    val favorites: List<FavoriteEntity> = emptyList(),
    val recentMovies: List<ChannelEntity> = emptyList(),
    val recentSeries: List<ChannelEntity> = emptyList(),
    val episodes: List<ChannelEntity> = emptyList(),
    val live: List<ChannelEntity> = emptyList(),
    val movieRows: List<CategoryRow> = emptyList(),
    val seriesRows: List<CategoryRow> = emptyList(),
    val liveRows: List<CategoryRow> = emptyList(),
    val programs: Map<String, EpgProgramEntity> = emptyMap(),
    val frenchOnly: Boolean = true,
    val total: Int = 0,
)
