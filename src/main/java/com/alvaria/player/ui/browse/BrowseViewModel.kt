package com.alvaria.player.ui.browse

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.alvaria.player.data.db.CategoryWithCount
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.EpgProgramEntity
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.EpgRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.ui.navigation.BrowseRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Drives the source home screen: which content kinds the source contains, the category list for the
 * selected kind, and the paged channel list for the selected kind, category and search query.
 *
 * All "current" selections are [SavedStateHandle]-backed so they survive process death.
 */
@HiltViewModel
class BrowseViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    sources: SourceRepository,
    private val channels: ChannelRepository,
    private val library: LibraryRepository,
    epg: EpgRepository,
) : ViewModel() {

    private val route = savedStateHandle.toRoute<BrowseRoute>()
    val sourceId: Long = route.sourceId

    /**
     * WhileSubscribed(5_000) keeps the upstream alive for 5 s after the last collector leaves, so
     * a configuration change does not restart the query.
     */
    val source: StateFlow<SourceEntity?> = sources.observe(sourceId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Content kinds that have at least one entry in the source, in enum order.
     */
    val kinds: StateFlow<List<ContentKind>> = channels.kindCounts(sourceId)
        .map { rows -> rows.filter { it.total > 0 }.map { it.kind }.sortedBy { it.ordinal } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * route.kind is used only when no kind has been saved yet.
     */
    private val selectedKindName = savedStateHandle.getStateFlow(KEY_KIND, route.kind)
    /**
     * Falls back to the first available kind when the saved name is absent or that kind has no
     * entries. Stays null until kinds emits a non-empty list, so downstream flows filter out null
     * and wait.
     */
    val selectedKind: StateFlow<ContentKind?> = combine(selectedKindName, kinds) { wanted, list ->
        list.firstOrNull { it.name == wanted } ?: list.firstOrNull()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * flatMapLatest cancels the previous kind's category query when the kind changes.
     */
    val categories: StateFlow<List<CategoryWithCount>> = selectedKind.filterNotNull()
        .flatMapLatest { channels.categories(sourceId, it) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    private val selectedCategoryRaw = savedStateHandle.getStateFlow(KEY_CATEGORY, ALL)
    /**
     * ALL (-1) is stored in place of null and mapped back here, so the repositories get null for
     * "no category filter".
     */
    val selectedCategoryId: StateFlow<Long?> = selectedCategoryRaw.map { if (it == ALL) null else it }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Whether the channel list of the selected category is shown instead of the category picker.
     */
    val showChannels = savedStateHandle.getStateFlow(KEY_SHOW_CHANNELS, false)

    val query = savedStateHandle.getStateFlow(KEY_QUERY, "")

    /**
     * Paged channel list for the current (kind, category, query) tuple. While the category picker is
     * shown, the category filter is dropped. The search query is debounced so each keystroke doesn't
     * tear down and rebuild the PagingSource.
     */
    val channelPages: Flow<PagingData<ChannelEntity>> = combine(
        selectedKind.filterNotNull(),
        selectedCategoryId,
        showChannels,
        query.debounce(250).distinctUntilChanged(),
    ) { kind, category, visible, q ->
        Triple(kind, category.takeIf { visible }, q)
    }
        .distinctUntilChanged()
        .flatMapLatest { (kind, categoryId, q) ->
            channels.channels(sourceId, kind, categoryId, q)
        }
        .cachedIn(viewModelScope)

    /**
     * Current programme per channel. Only loaded when the current selection is LIVE; any other kind
     * gets an empty map.
     */
    val currentPrograms: StateFlow<Map<String, EpgProgramEntity>> = selectedKind
        .flatMapLatest { kind ->
            if (kind == ContentKind.LIVE) epg.currentTitles(sourceId) else flowOf(emptyMap())
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /** Favorite playable keys, observed so the heart toggle reflects changes immediately. */
    val favoriteKeys: StateFlow<Set<String>> = library.favoriteKeys
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    /** Tap the heart on a channel/movie/series row to persist or unpersist a favorite. */
    fun toggleFavorite(channel: ChannelEntity): Job =
        viewModelScope.launch {
            library.toggleFavorite(channel.toPlayable())
        }

    // ── Actions ───────────────────────────────────────────────────────────────────────────────────

    fun selectKind(kind: ContentKind) {
        // Compares against the resolved kind, which may be the fallback. Reselecting it returns
        // early so the chosen category and channel-list mode are kept.
        if (kind == selectedKind.value) return
        savedStateHandle[KEY_KIND] = kind.name
        savedStateHandle[KEY_CATEGORY] = ALL
        // Reset to picker mode so switching kinds lands on the categories, not a channel list.
        savedStateHandle[KEY_SHOW_CHANNELS] = false
    }

    fun selectCategory(categoryId: Long?) {
        // A null id is saved as ALL, so "All" and a real category both reveal the channel list.
        savedStateHandle[KEY_CATEGORY] = categoryId ?: ALL
        // Drilling into a category flips the UI from picker → channel list. `null` stands for "All";
        // it also reveals the channel list.
        savedStateHandle[KEY_SHOW_CHANNELS] = true
    }

    /** Back-stack action from the channel-list view to the category picker. */
    fun backToCategories() {
        savedStateHandle[KEY_SHOW_CHANNELS] = false
    }

    /**
     * The raw text is saved on every keystroke. Only channelPages debounces it by 250 ms, so
     * typing "news" quickly rebuilds the list once, not four times.
     */
    fun setQuery(value: String) {
        savedStateHandle[KEY_QUERY] = value
    }

    /**
     * These keys name values restored after process death. Renaming one drops the saved selection
     * on the next restore.
     */
    private companion object {
        /** Saved-state handle keys. */
        const val KEY_KIND = "kind"
        const val KEY_CATEGORY = "category"
        const val KEY_QUERY = "query"
        const val KEY_SHOW_CHANNELS = "showChannels"
        /** Sentinel for "no category selected (= All)". */
        const val ALL = -1L
    }
}

/**
 * SERIES and SERIES_EPISODE share one tab. The when has no else branch, so each new ContentKind
 * needs its own entry.
 */
fun ContentKind.tabLabel() = when (this) {
    ContentKind.LIVE -> "Direct"
    ContentKind.MOVIE -> "Films"
    ContentKind.SERIES, ContentKind.SERIES_EPISODE -> "Séries"
}
