package com.alvaria.player.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.LibraryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * Search over channels.
 *
 * The query is debounced 300 ms and trimmed, then combined with the selected
 * content kinds; flatMapLatest on the pair recomputes the Pager.
 *
 * The screen only ever holds two pieces of mutable state:
 *   - `_query`   — raw text in the field
 *   - `_kinds`   — set of selected [ContentKind]s chips
 *
 * from which everything UI-level is derived.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    channels: ChannelRepository,
    private val library: LibraryRepository,
) : ViewModel() {

    private val _query = MutableStateFlow("")
    val query = _query.asStateFlow()

    /**
     * All four kinds start selected, so search covers every kind until chips narrow it.
     */
    private val _kinds = MutableStateFlow(
        setOf(
            ContentKind.LIVE,
            ContentKind.MOVIE,
            ContentKind.SERIES,
            ContentKind.SERIES_EPISODE,
        ),
    )
    val kinds = _kinds.asStateFlow()

    /**
     * Switch the Pager whenever either the query or the kind-set changes.
     * `flatMapLatest` cancels the previous Pager. A query shorter than two
     * characters or an empty kind-set returns an empty PagingData.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val results: Flow<PagingData<ChannelEntity>> =
        combine(_query.debounce(300), _kinds) { q, k -> q.trim() to k }
            .flatMapLatest { (q, k) ->
                if (q.length < 2 || k.isEmpty()) flowOf(PagingData.empty())
                else channels.search(q, k.toList())
            }
            .cachedIn(viewModelScope)

    /** Keys of favorited items for quick favorite lookups in the UI. */
    val favoriteKeys: StateFlow<Set<String>> = library.favoriteKeys
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /**
     * Stored untrimmed so the field keeps what was typed. Only this value is debounced; kind
     * changes reach the Pager at once.
     */
    fun setQuery(q: String) { _query.value = q }

    fun toggleKind(kinds: Set<ContentKind>) {
        val current = _kinds.value
        // Whole-set toggle: if every given kind is selected they are all removed, otherwise all
        // are added. Example: {LIVE, MOVIE} with {MOVIE, SERIES} gives {LIVE, MOVIE, SERIES}, and
        // the same call again leaves {LIVE}.
        _kinds.value = if (current.containsAll(kinds)) current - kinds else current + kinds
    }

    /**
     * An empty set is accepted and makes results empty rather than unfiltered.
     */
    fun setKinds(kinds: Set<ContentKind>) { _kinds.value = kinds }

    fun toggleFavorite(item: PlayableItem): Job =
        viewModelScope.launch { library.toggleFavorite(item) }
}
