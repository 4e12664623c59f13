/*
 * Loads one series' seasons and episodes for the screen named by the navigation route, and exposes
 * them with favorite and watch-history state. load runs from init and can run again; it looks up
 * the stored channel before fetching series info, so that on success it can pass the cover and
 * first backdrop to artwork for that channel. isFavorite and episodeHistory come from library
 * flows and stay active five seconds after the last collector leaves. playable and toggleFavorite
 * build PlayableItems from route data, using the channel's values once it is loaded.
 */
package com.alvaria.player.ui.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute

import com.alvaria.player.data.artwork.ArtworkRepository
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.data.xtream.XtreamEpisode
import com.alvaria.player.ui.navigation.SeriesRoute

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Series detail page: seasons/episodes from Xtream series info, plus favorite + history. */
@HiltViewModel
class SeriesDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sources: SourceRepository,
    private val channels: ChannelRepository,
    private val library: LibraryRepository,
    private val artwork: ArtworkRepository,
) : ViewModel() {

    val route: SeriesRoute = savedStateHandle.toRoute()

    private val _state = MutableStateFlow<SeriesUiState>(SeriesUiState.Loading)
    val state: StateFlow<SeriesUiState> = _state.asStateFlow()

    private val _channel = MutableStateFlow<ChannelEntity?>(null)
    val channel: StateFlow<ChannelEntity?> = _channel.asStateFlow()

    /**
     * The series is favorite when this key appears in library.favoriteKeys.
     */
    private val seriesKey = PlayableItem.itemKey(route.sourceId, ContentKind.SERIES, route.seriesId)

    val isFavorite: StateFlow<Boolean> = library.favoriteKeys
        .map { it.contains(seriesKey) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * The map is keyed by episode stream key for per-episode lookup; if two history rows share a
     * key, associateBy keeps the later one.
     */
    val episodeHistory: StateFlow<Map<String, HistoryEntity>> = library.history
        .map { list ->
            list.filter { it.sourceId == route.sourceId && it.kind == ContentKind.SERIES_EPISODE }
                .associateBy { it.streamKey }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    init { load() }

    fun load() = viewModelScope.launch {
        // If no channel is found, this stays null and the artwork step below is skipped.
        _channel.value = channels.find(route.sourceId, ContentKind.SERIES, route.seriesId)
        // Resetting here makes a repeated load show Loading again after an earlier Error or
        // Loaded.
        _state.value = SeriesUiState.Loading
        // A failure becomes Error with the exception's message, or the fixed fallback text when
        // the message is null.
        _state.value = runCatching { sources.seriesInfo(route.sourceId, route.seriesId) }
            .fold(
                onSuccess = { SeriesUiState.Loaded(it) },
                onFailure = { SeriesUiState.Error(it.message ?: "Erreur de chargement") },
            )
        (_state.value as? SeriesUiState.Loaded)?.info?.let { info ->
            _channel.value?.let { artwork.remember(it, info.cover, info.backdrops.firstOrNull()) }
        }
    }

    /**
     * The title has no zero padding, so season 2, episode 5, "Pilot" gives "S2E5 · Pilot". The
     * logo is the episode image, then the channel backdrop, then the route cover.
     */
    fun playable(episode: XtreamEpisode): PlayableItem = PlayableItem(
        sourceId = route.sourceId,
        kind = ContentKind.SERIES_EPISODE,
        streamKey = episode.id,
        title = "S${episode.season}E${episode.episodeNum} · ${episode.title}",
        logoUrl = episode.image ?: _channel.value?.backdropUrl ?: route.cover,
        containerExt = episode.containerExtension,
        subtitle = route.title,
    )

    fun toggleFavorite() = viewModelScope.launch {
        // Until a channel is loaded, or when none is stored, a minimal item is built from route
        // fields.
        val item = _channel.value?.toPlayable() ?: PlayableItem(
            sourceId = route.sourceId,
            kind = ContentKind.SERIES,
            streamKey = route.seriesId,
            title = route.title,
            logoUrl = route.cover,
        )
        library.toggleFavorite(item)
    }
}
