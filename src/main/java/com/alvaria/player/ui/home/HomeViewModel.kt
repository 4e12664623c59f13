package com.alvaria.player.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.EpgProgramEntity
import com.alvaria.player.data.db.FavoriteEntity
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.repository.CategoryRow
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.EpgRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.SourceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Single source of truth for the Home screen. [selected] is the user's chosen home
 * source, and the per-source data is scoped to it. [perSource] short-circuits to the
 * initial value until a source is picked.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    sourcesRepo: SourceRepository,
    private val channels: ChannelRepository,
    library: LibraryRepository,
    epg: EpgRepository,
    private val settings: SettingsRepository,
) : ViewModel() {

    /**
     * A null initial value marks the list as not loaded yet, unlike an empty list.
     * WhileSubscribed(5_000) keeps the upstream alive for 5 s after the last collector leaves, so
     * a brief gap such as a configuration change does not restart the query.
     */
    val sources: StateFlow<List<SourceEntity>?> = sourcesRepo.sources
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * The active home source: the saved one if it still exists, else the first by list
     * order. Recombines whenever the source list or the saved id changes.
     */
    val selected: StateFlow<SourceEntity?> =
        combine(sourcesRepo.sources, settings.settings.map { it.homeSourceId }.distinctUntilChanged()) { list, id ->
            list.firstOrNull { it.id == id } ?: list.firstOrNull()
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /** Id of the selected source, or null when there is none yet (drives [perSource]). */
    private val sourceId: Flow<Long?> =
        selected.map { it?.id }.distinctUntilChanged()

    /** Re-derives a query from the selected id; null selection -> [initial], no DAO call. */
    private fun <T> perSource(initial: T, block: (Long) -> Flow<T>): StateFlow<T> =
        sourceId.flatMapLatest { id -> if (id == null) flowOf(initial) else block(id) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initial)

    /**
     * A kind with no rows is absent from the map rather than mapped to 0. With no source selected,
     * the whole map is empty.
     */
    val counts: StateFlow<Map<ContentKind, Int>> = perSource(emptyMap()) { id ->
        channels.kindCounts(id).map { rows -> rows.associate { it.kind to it.total } }
    }

    // "Nouveautés / nouveaux" rows + hero are sourced from the recent-first query and
    // recombine with the source so they always match it.
    val recentMovies: StateFlow<List<ChannelEntity>> =
        perSource(emptyList()) { channels.recent(it, ContentKind.MOVIE) }
    val recentSeries: StateFlow<List<ChannelEntity>> =
        perSource(emptyList()) { channels.recent(it, ContentKind.SERIES) }

    /** "Nouveaux épisodes": the first series-episode entries of the source. */
    val episodesM3u: StateFlow<List<ChannelEntity>> =
        perSource(emptyList()) { channels.first(it, ContentKind.SERIES_EPISODE) }

    /**
     * Live channels pass an explicit limit of 30, while the episode row uses the default limit of
     * first.
     */
    val liveChannels: StateFlow<List<ChannelEntity>> =
        perSource(emptyList()) { channels.first(it, ContentKind.LIVE, limit = 30) }

    val movieRows: StateFlow<List<CategoryRow>> = perSource(emptyList()) { channels.categoryRows(it, ContentKind.MOVIE, 4) }
    val seriesRows: StateFlow<List<CategoryRow>> = perSource(emptyList()) { channels.categoryRows(it, ContentKind.SERIES, 3) }
    val liveRows: StateFlow<List<CategoryRow>> = perSource(emptyList()) { channels.categoryRows(it, ContentKind.LIVE, 3) }

    val currentPrograms: StateFlow<Map<String, EpgProgramEntity>> =
        perSource(emptyMap()) { epg.currentTitles(it) }

    /** Hero carousel: series with backdrops, then recent movies with posters, then series with posters. */
    val featured: StateFlow<List<ChannelEntity>> =
        combine(recentMovies, recentSeries) { movies, series ->
            val withArt = series.filter { it.backdropUrl != null } +
                movies.filter { it.logoUrl != null }
            (withArt + series.filter { it.logoUrl != null })
                .distinctBy { it.id }.take(6)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * "Reprendre" — non-live history entries with a resume position and a known duration.
     */
    val continueWatching: StateFlow<List<HistoryEntity>> = library.history
        .map { rows -> rows.filter { it.kind != ContentKind.LIVE && it.positionMs > 0 && it.durationMs > 0 }.take(20) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** "Chaînes récentes" — the live portion of history. */
    val recentChannels: StateFlow<List<HistoryEntity>> = library.history
        .map { rows -> rows.filter { it.kind == ContentKind.LIVE }.take(20) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Favorites and history are not passed through perSource, so they cover every source rather
     * than only the selected one.
     */
    val favorites: StateFlow<List<FavoriteEntity>> = library.favorites
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Seeded from settings.current so the first value already reflects the stored setting instead
     * of a placeholder that flips once the flow emits.
     */
    val frenchOnly: StateFlow<Boolean> = settings.settings.map { it.frenchOnly }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), settings.current.frenchOnly)

    /**
     * Reads 0 both while no source is selected and for a source with no channels.
     */
    val total: StateFlow<Int> = perSource(0) { channels.total(it) }

    /**
     * Only persists the id; selected changes once the settings flow emits it. An id missing from
     * the source list falls back to the first source. The returned Job lets a caller wait for the
     * write.
     */
    fun selectSource(id: Long): Job = viewModelScope.launch { settings.setHomeSource(id) }
    fun setFrenchOnly(value: Boolean): Job = viewModelScope.launch { settings.setFrenchOnly(value) }
}
