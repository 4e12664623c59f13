/*
 * Backs a movie detail screen. It reads the navigation route, derives one key for the movie, and
 * exposes UI state, watch history and favorite status as StateFlows. On creation it shows a cached
 * channel first, then fetches VOD info and records any error. playable() merges the channel, info
 * and route into one descriptor, which the favorite and progress actions pass to the library.
 */
package com.alvaria.player.ui.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.alvaria.player.data.artwork.ArtworkRepository
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.ui.navigation.MovieRoute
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

@HiltViewModel
class MovieDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val sources: SourceRepository,
    private val channels: ChannelRepository,
    private val library: LibraryRepository,
    private val artwork: ArtworkRepository,
) : ViewModel() {

    val route = savedStateHandle.toRoute<MovieRoute>()
    /**
     * History entries and favorite keys are matched against this key, so it must be built the same
     * way the library builds them.
     */
    private val itemKey = PlayableItem.itemKey(route.sourceId, ContentKind.MOVIE, route.streamKey)

    private val _state = MutableStateFlow(MovieUiState())
    val state: StateFlow<MovieUiState> = _state.asStateFlow()

    val history: StateFlow<HistoryEntity?> = library.history
        .map { entries -> entries.firstOrNull { PlayableItem.itemKey(it.sourceId, it.kind, it.streamKey) == itemKey } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val isFavorite: StateFlow<Boolean> = library.favoriteKeys
        .map { it.contains(itemKey) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    init {
        viewModelScope.launch {
            val cached = channels.find(route.sourceId, ContentKind.MOVIE, route.streamKey)
            // The cached channel is published before the network call, so the screen can show it
            // while the info is still loading.
            _state.value = _state.value.copy(channel = cached)
            // If the fetch fails, info stays null and only the exception message is stored.
            val result = runCatching { sources.vodInfo(route.sourceId, route.streamKey) }
            _state.value = _state.value.copy(
                info = result.getOrNull(),
                loadingInfo = false,
                infoError = result.exceptionOrNull()?.message,
            )
            val ch = _state.value.channel
            val info = result.getOrNull()
            // The artwork is recorded only when both the channel and the info are present.
            if (info != null && ch != null) artwork.remember(ch, info.poster, info.backdrops.firstOrNull())
        }
    }

    /** The best playable descriptor — prefers the cached channel when one is known. */
    fun playable(): PlayableItem {
        val value = _state.value
        val channel = value.channel
        // The extension from the info wins. If the info is null, the channel keeps its own
        // extension.
        val fromChannel = channel?.toPlayable()?.copy(containerExt = value.info?.containerExtension ?: channel.containerExt)
        // With no cached channel, the descriptor is built from the route fields.
        return fromChannel ?: PlayableItem(
            sourceId = route.sourceId,
            kind = ContentKind.MOVIE,
            streamKey = route.streamKey,
            title = route.title,
            logoUrl = route.poster,
            containerExt = value.info?.containerExtension,
        )
    }

    fun toggleFavorite(): Job = viewModelScope.launch { library.toggleFavorite(playable()) }

    suspend fun resetProgress() {
        // This writes through the current playable(), so before loading finishes it uses the
        // route-built descriptor.
        library.savePosition(playable(), 0L, 0L)
    }
}
