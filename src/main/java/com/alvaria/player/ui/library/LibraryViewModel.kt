/*
 * Exposes the repository's favorites and history as StateFlows for a library screen, and runs each
 * removal or clear as a coroutine in viewModelScope.
 */
package com.alvaria.player.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alvaria.player.data.db.FavoriteEntity
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.repository.LibraryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val library: LibraryRepository,
) : ViewModel() {

    /**
     * Starts as null so the UI can tell "not loaded yet" from an empty result; the upstream stays
     * collected for 5 seconds after the last subscriber leaves.
     */
    val favorites = library.favorites
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    val history = library.history
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Removal goes through toggleFavorite with the entity converted by toPlayable.
     */
    fun removeFavorite(f: FavoriteEntity) = viewModelScope.launch { library.toggleFavorite(f.toPlayable()) }
    fun removeHistory(h: HistoryEntity) = viewModelScope.launch { library.removeFromHistory(h.toPlayable()) }
    fun clearHistory() = viewModelScope.launch { library.clearHistory() }
}
