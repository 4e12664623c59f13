package com.alvaria.player.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.exoplayer.ExoPlayer
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.repository.EpgRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.NowNext
import com.alvaria.player.player.PlayerManager
import com.alvaria.player.player.PlayerUiState
import com.alvaria.player.player.TrackOption
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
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
 * Thin bridge between the player screen and [PlayerManager] (+ EPG). Playback itself is
 * owned by the manager, not by this VM.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val manager: PlayerManager,
    private val epg: EpgRepository,
    private val library: LibraryRepository,
) : ViewModel() {

    val state: StateFlow<PlayerUiState> = manager.state

    /** The manager's ExoPlayer instance. */
    val player: StateFlow<ExoPlayer?> = manager.player

    /** Identity of the currently playing item — drives the EPG "now/next" lookup. */
    private val currentItem: Flow<PlayableItem?> =
        state.map { it.item }.distinctUntilChanged()

    /**
     * flatMapLatest cancels the previous item's EPG lookup when the item changes. A null or
     * non-live item yields an empty NowNext. WhileSubscribed(5_000) keeps the lookup alive for 5 s
     * after the last collector leaves, so a quick resubscribe does not restart it.
     */
    val nowNext: StateFlow<NowNext> = currentItem
        .flatMapLatest { item ->
            if (item != null && item.isLive) epg.nowNext(item.sourceId, item.tvgId)
            else flowOf(NowNext(null, null))
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), NowNext(null, null))

    /** Whether the current item is favourited. */
    val isFavorite: StateFlow<Boolean> = combine(currentItem, library.favoriteKeys) { item, keys ->
        item != null && keys.contains(item.key)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * The manager receives the result of library.refreshed, not the argument. Playback starts only
     * after that suspend call returns, inside viewModelScope.
     */
    fun play(item: PlayableItem) {
        // Refresh the item from the library, then start it.
        viewModelScope.launch { manager.play(library.refreshed(item)) }
    }
    fun togglePlayPause() = manager.togglePlayPause()
    fun next() = manager.next()
    fun previous() = manager.previous()
    fun seekBy(ms: Long) = manager.seekBy(ms)
    fun seekTo(ms: Long) = manager.seekTo(ms)
    fun retry() = manager.retryNow()
    fun stop() = manager.stop()
    fun cycleAspect() = manager.cycleAspectMode()
    fun selectTrack(option: TrackOption) = manager.selectTrack(option)
    fun disableSubtitles() = manager.disableSubtitles()

    /** Current playback position / duration. */
    fun position(): Long = manager.currentPosition()
    /**
     * These are one-off reads, not flows, so the screen must poll them to see progress.
     */
    fun duration(): Long = manager.duration()
    fun isSeekable(): Boolean = manager.isSeekable()

    /** Star/un-star the current item. The library flow updates → [isFavorite] flips. */
    fun toggleFavorite() {
        // Reads the item at call time; with nothing loaded this is a no-op.
        val item = state.value.item ?: return
        viewModelScope.launch { library.toggleFavorite(item) }
    }
}
