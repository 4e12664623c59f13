/*
 * Builds the Compose screens for favourites, watch history and search. The favourites and history
 * screens collect a list flow from LibraryViewModel and pass it to stateless Content composables,
 * which treat a null list as still loading and an empty list as a friendly empty state. The search
 * screen reads the query, the selected kinds, the favourite keys and the paged results straight
 * from SearchViewModel, and writes changes back through its setters. In every list, movies and
 * series open a detail route tagged with LIST_ORIGIN, and any other kind is handed to onPlay as a
 * PlayableItem.
 */
package com.alvaria.player.ui.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey

import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.FavoriteEntity
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.ui.browse.screenTitle
import com.alvaria.player.ui.components.FullScreenLoading
import com.alvaria.player.ui.components.MediaRow
import com.alvaria.player.ui.design.CircleIconButton
import com.alvaria.player.ui.design.FriendlyEmptyState
import com.alvaria.player.ui.design.PillOption
import com.alvaria.player.ui.design.PillSelector
import com.alvaria.player.ui.design.ScreenHeader
import com.alvaria.player.ui.design.appear
import com.alvaria.player.ui.design.bouncyClick
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute

import java.text.DateFormat
import java.util.Date

/**
 * Écrans « bibliothèque » : Favoris, Historique et Recherche. Chaque écran reçoit
 * ses callbacks de navigation déjà résolus.
 */

private const val LIST_ORIGIN = "list"

/**
 * Connects LibraryViewModel to FavoritesContent and decides where a tapped favourite goes: SERIES
 * opens a SeriesRoute, MOVIE opens a MovieRoute, and any other kind, such as LIVE, plays at once
 * through toPlayable().
 */
@Composable
fun FavoritesScreen(
    onPlay: (PlayableItem) -> Unit,
    onOpenSeries: (SeriesRoute) -> Unit,
    onOpenMovie: (MovieRoute) -> Unit,
    viewModel: LibraryViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // list stops updating while the screen is in the background.
    val favorites by viewModel.favorites.collectAsStateWithLifecycle()
    FavoritesContent(
        favorites = favorites,
        onOpen = { favorite ->
            when (favorite.kind) {
                ContentKind.SERIES -> onOpenSeries(
                    SeriesRoute(favorite.sourceId, favorite.streamKey, favorite.name, favorite.logoUrl, LIST_ORIGIN)
                )
                ContentKind.MOVIE -> onOpenMovie(
                    MovieRoute(favorite.sourceId, favorite.streamKey, favorite.name, favorite.logoUrl, LIST_ORIGIN)
                )
                else -> onPlay(favorite.toPlayable())
            }
        },
        onRemove = viewModel::removeFavorite
    )
}

/** Corps de l'écran Favoris, sans ViewModel. */
@Composable
fun FavoritesContent(
    favorites: List<FavoriteEntity>?,
    onOpen: (FavoriteEntity) -> Unit,
    onRemove: (FavoriteEntity) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // The subtitle is left out for a null or empty list and adds the plural "s" only above
        // one, so 1 gives "1 élément" and 3 gives "3 éléments".
        ScreenHeader(
            title = "Mes favoris",
            subtitle = if (favorites.isNullOrEmpty()) null else
                "${favorites.size} élément" + if (favorites.size > 1) "s" else ""
        )
        when {
            // A null list means the flow has not emitted data yet, which is different from an
            // empty list of favourites.
            favorites == null -> FullScreenLoading()
            favorites.isEmpty() -> FriendlyEmptyState(
                icon = Icons.Outlined.StarBorder,
                title = "Pas encore de favoris",
                body = "Touchez l'étoile ☆ à côté d'une chaîne, d'un film ou d'une série : " +
                    "vous les retrouverez ici en un instant."
            )
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 32.dp)) {
                // Each row is keyed by favorite.key, so removing a favourite shifts the rows that
                // follow without reusing the removed row's state; LazyColumn requires these keys
                // to be unique across the list.
                items(favorites.size, key = { index -> favorites[index].key }) { index ->
                    val favorite = favorites[index]
                    // Every row here is already a favourite, so isFavorite is fixed to true and
                    // toggling the star always removes the item.
                    MediaRow(
                        title = favorite.name,
                        logoUrl = favorite.logoUrl,
                        onClick = { onOpen(favorite) },
                        modifier = Modifier.appear(index, favorite.key),
                        isLive = favorite.kind == ContentKind.LIVE,
                        drillsIntoDetails = favorite.kind == ContentKind.MOVIE ||
                            favorite.kind == ContentKind.SERIES,
                        isFavorite = true,
                        onToggleFavorite = { onRemove(favorite) }
                    )
                }
            }
        }
    }
}

@Composable
fun HistoryScreen(
    onPlay: (PlayableItem) -> Unit,
    viewModel: LibraryViewModel = hiltViewModel()
) {
    // Each history entry is turned into a PlayableItem at tap time, so every history row plays
    // directly, including movies and series, without opening a detail screen.
    val history by viewModel.history.collectAsStateWithLifecycle()
    HistoryContent(
        history = history,
        onPlay = { entry -> onPlay(entry.toPlayable()) },
        onRemove = viewModel::removeHistory,
        onClear = viewModel::clearHistory
    )
}

/** Corps de l'écran Historique, sans ViewModel. */
@Composable
fun HistoryContent(
    history: List<HistoryEntity>?,
    onPlay: (HistoryEntity) -> Unit,
    onRemove: (HistoryEntity) -> Unit,
    onClear: () -> Unit
) {
    // This flag is the only thing that shows the confirmation dialog at the end of this
    // composable; the header button sets it and every dialog action clears it.
    var confirmClear by remember { mutableStateOf(false) }
    // The formatter is remembered without keys, so it is built once per composition using the
    // default locale at that moment.
    val dateFormat = remember {
        DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        ScreenHeader(
            title = "Vus récemment",
            actions = {
                if (!history.isNullOrEmpty()) {
                    // The clear-all button appears only when there is at least one entry, so the
                    // dialog cannot be opened on an empty or loading list.
                    CircleIconButton(
                        icon = Icons.Filled.DeleteSweep,
                        contentDescription = "Tout effacer",
                        onClick = { confirmClear = true }
                    )
                }
            }
        )
        when {
            history == null -> FullScreenLoading()
            history.isEmpty() -> FriendlyEmptyState(
                icon = Icons.Outlined.History,
                title = "Rien pour le moment",
                body = "Les chaînes, films et épisodes que vous regardez s'afficheront ici " +
                    "pour les retrouver facilement."
            )
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 32.dp)) {
                // The key joins sourceId, kind and streamKey, for example "3|LIVE|42", so the list
                // must hold at most one entry for each such triple.
                items(
                    history.size,
                    key = { index -> with(history[index]) { "$sourceId|$kind|$streamKey" } }
                ) { index ->
                    val entry = history[index]
                    // The row's favourite-toggle slot is used here to remove this single entry
                    // from history.
                    MediaRow(
                        title = entry.name,
                        logoUrl = entry.logoUrl,
                        onClick = { onPlay(entry) },
                        modifier = Modifier.appear(index, entry.toPlayable().key),
                        supportingText = "Vu le ${dateFormat.format(Date(entry.watchedAt))}",
                        isLive = entry.kind == ContentKind.LIVE,
                        onToggleFavorite = { onRemove(entry) }
                    )
                }
            }
        }
    }
    // Confirming calls onClear and then closes the dialog, while cancelling or dismissing only
    // closes it, so nothing is deleted without a tap on "Effacer".
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text("Effacer l'historique ?") },
            text = { Text("Tous les éléments vus récemment seront supprimés de l'appareil.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        onClear()
                        confirmClear = false
                    }
                ) { Text("Effacer") }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) { Text("Annuler") }
            }
        )
    }
}

/** Filtres de recherche : libellé visible, icône et groupes de types d'éléments couverts. */
private val SEARCH_FILTERS = listOf(
    Triple("Chaînes", Icons.Filled.LiveTv, setOf(ContentKind.LIVE)),
    Triple("Films", Icons.Filled.Movie, setOf(ContentKind.MOVIE)),
    Triple("Séries", Icons.Filled.Tv, setOf(ContentKind.SERIES, ContentKind.SERIES_EPISODE))
)

/**
 * Renders the search field, the kind filter pills and the paged results of SearchViewModel, and
 * sends taps on movies and series to their detail routes.
 */
@Composable
fun SearchScreen(
    onPlay: (PlayableItem) -> Unit,
    onOpenSeries: (SeriesRoute) -> Unit,
    onOpenMovie: (MovieRoute) -> Unit,
    viewModel: SearchViewModel = hiltViewModel()
) {
    val query by viewModel.query.collectAsStateWithLifecycle()
    val kinds by viewModel.kinds.collectAsStateWithLifecycle()
    val favoriteKeys by viewModel.favoriteKeys.collectAsStateWithLifecycle()
    // The paging items are collected on every composition, even while the query is too short to
    // show results.
    val results = viewModel.results.collectAsLazyPagingItems()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        ScreenHeader(title = "Rechercher", subtitle = "Dans toutes vos listes")
        OutlinedTextField(
            value = query,
            onValueChange = viewModel::setQuery,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 8.dp)
                .heightIn(min = 60.dp),
            singleLine = true,
            shape = RoundedCornerShape(50),
            placeholder = { Text("Chaîne, film ou série") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // The clear button has a 48 dp circular touch target and resets the query to
                    // an empty string, which also brings back the initial prompt.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .bouncyClick(onClick = { viewModel.setQuery("") }, onClickLabel = "Effacer"),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Filled.Close, contentDescription = "Effacer la recherche")
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            textStyle = MaterialTheme.typography.bodyLarge,
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                unfocusedBorderColor = MaterialTheme.colorScheme.surfaceContainerHigh
            )
        )
        // The union of all filter sets holds four kinds (LIVE, MOVIE, SERIES, SERIES_EPISODE), and
        // it is rebuilt on every recomposition.
        val allKinds = SEARCH_FILTERS.flatMapTo(mutableSetOf()) { it.third }
        // Pill 0 is "Tout" and pill i maps to SEARCH_FILTERS[i - 1], so selecting pill 0 sends the
        // full union to setKinds and any other pill sends that filter's set.
        PillSelector(
            options = listOf(PillOption("Tout")) + SEARCH_FILTERS.map {
                PillOption(it.first, it.second)
            },
            selectedIndex = when {
                // With four or more kinds selected, "Tout" is highlighted. Otherwise the filter
                // whose set matches kinds exactly is picked: {SERIES, SERIES_EPISODE} matches
                // index 2 and gives pill 3. A set that matches no filter gives -1 + 1 = 0, which
                // highlights "Tout".
                kinds.size >= allKinds.size -> 0
                else -> SEARCH_FILTERS.indexOfFirst {
                    kinds.containsAll(it.third) && kinds.size == it.third.size
                } + 1
            },
            onSelect = { index ->
                viewModel.setKinds(if (index == 0) allKinds else SEARCH_FILTERS[index - 1].third)
            },
            modifier = Modifier.padding(vertical = 8.dp),
            animateIcon = true
        )
        when {
            // The query is trimmed before its length is checked, so " a " counts as one letter and
            // still shows the prompt.
            query.trim().length < 2 -> FriendlyEmptyState(
                icon = Icons.Filled.Search,
                title = "Que cherchez-vous ?",
                body = "Tapez au moins deux lettres du nom d'une chaîne, d'un film ou d'une série."
            )
            // The full-screen loader appears only while a refresh is running and no rows are
            // loaded, so rows that are already shown stay visible during a later refresh.
            results.loadState.refresh is LoadState.Loading && results.itemCount == 0 ->
                FullScreenLoading()
            // When a refresh is no longer loading and has returned no rows, the no-results state
            // appears and quotes the query exactly as typed, untrimmed.
            results.itemCount == 0 -> FriendlyEmptyState(
                icon = Icons.Outlined.SearchOff,
                title = "Aucun résultat",
                body = "Rien ne correspond à « $query ». Vérifiez l'orthographe " +
                    "ou essayez un autre mot."
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(bottom = 32.dp),
                verticalArrangement = Arrangement.Top
            ) {
                // Rows are keyed by entity id through itemKey, which also handles placeholder
                // slots that have not loaded yet.
                items(
                    count = results.itemCount,
                    key = results.itemKey { it.id }
                ) { index ->
                    val entity = results[index] ?: return@items
                    // The PlayableItem is built once per row and reused for the play action, the
                    // favourite lookup and the toggle.
                    val playable = entity.toPlayable()
                    // The row passes index % 8 to appear, so row 19 passes 3 and the stagger index
                    // never goes above 7. The "s-" prefix keeps these keys apart from those of the
                    // other screens.
                    MediaRow(
                        title = entity.name,
                        logoUrl = entity.logoUrl,
                        onClick = {
                            when (entity.kind) {
                                // Routing here is the same as on the favourites screen: series and
                                // movies open their detail routes, and every other kind plays
                                // directly.
                                ContentKind.SERIES -> onOpenSeries(
                                    SeriesRoute(entity.sourceId, entity.streamKey, entity.name, entity.logoUrl, LIST_ORIGIN)
                                )
                                ContentKind.MOVIE -> onOpenMovie(
                                    MovieRoute(entity.sourceId, entity.streamKey, entity.name, entity.logoUrl, LIST_ORIGIN)
                                )
                                else -> onPlay(playable)
                            }
                        },
                        modifier = Modifier.appear(index % 8, "s-${entity.id}"),
                        supportingText = entity.kind.screenTitle(),
                        drillsIntoDetails = entity.kind == ContentKind.MOVIE ||
                            entity.kind == ContentKind.SERIES,
                        isFavorite = playable.key in favoriteKeys,
                        onToggleFavorite = { viewModel.toggleFavorite(playable) }
                    )
                }
            }
        }
    }
}
