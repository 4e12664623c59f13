/*
 * Gathers the browse view model's flows and the player state into one BrowseUi snapshot and a
 * BrowseActions bundle, then hands both with a paged channel list to the stateless BrowseContent.
 * BrowseContent picks a layout from LocalLayoutInfo. In two-pane mode categories sit beside
 * channels, with the mini-player above the channels. In one column it shows either categories or
 * channels, and system back clears the query before leaving the channel list. Channels render as a
 * poster grid for movies and series, and otherwise as rows showing the current EPG program,
 * favorite and playing markers. Movie and series clicks open detail routes carrying the same
 * origin tag used in each grid poster's shared key.
 */
package com.alvaria.player.ui.browse

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.alvaria.player.data.db.CategoryWithCount
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.ui.adaptive.LocalLayoutInfo
import com.alvaria.player.ui.components.FullScreenLoading
import com.alvaria.player.ui.components.MediaRow
import com.alvaria.player.ui.components.PosterCard
import com.alvaria.player.ui.design.CountPill
import com.alvaria.player.ui.design.FriendlyEmptyState
import com.alvaria.player.ui.design.PillOption
import com.alvaria.player.ui.design.PillSelector
import com.alvaria.player.ui.design.ScreenHeader
import com.alvaria.player.ui.design.appear
import com.alvaria.player.ui.design.bouncyClick
import com.alvaria.player.ui.design.posterKey
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute
import com.alvaria.player.ui.player.InlinePlayer
import com.alvaria.player.ui.player.PlayerViewModel
import java.text.DateFormat
import java.util.Date

/**
 * Explorateur de contenu : sélecteur de type par pilules, barre de recherche, liste de
 * catégories en cartes, et contenu en grille d'affiches pour les films/séries ou en lignes
 * (programme EPG en cours, favoris) pour le live.
 */
private const val GRID_ORIGIN = "grid"

/**
 * Rebuilds BrowseUi on every recomposition from the latest value of each collected flow, so the
 * stateless content below never reads the view model directly.
 */
@Composable
fun BrowseScreen(
    onBack: () -> Unit,
    onPlay: (PlayableItem) -> Unit,
    onOpenSeries: (SeriesRoute) -> Unit,
    onOpenMovie: (MovieRoute) -> Unit,
    onOpenPlayer: () -> Unit,
    playerViewModel: PlayerViewModel,
    viewModel: BrowseViewModel = hiltViewModel(),
) {
    // Collection is lifecycle-aware and pauses while the screen is below STARTED, so off-screen
    // updates are not collected.
    val playerState by playerViewModel.state.collectAsStateWithLifecycle()
    val source by viewModel.source.collectAsStateWithLifecycle()
    val kinds by viewModel.kinds.collectAsStateWithLifecycle()
    val selectedKind by viewModel.selectedKind.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    val selectedCategoryId by viewModel.selectedCategoryId.collectAsStateWithLifecycle()
    val showChannels by viewModel.showChannels.collectAsStateWithLifecycle()
    val query by viewModel.query.collectAsStateWithLifecycle()
    val programs by viewModel.currentPrograms.collectAsStateWithLifecycle()
    val favorites by viewModel.favoriteKeys.collectAsStateWithLifecycle()
    // A null item means nothing is playing, so no mini-player is hosted and no row is marked as
    // playing.
    val current = playerState.item
    val state = BrowseUi(
        sourceName = source?.name.orEmpty(),
        kinds = kinds,
        selectedKind = selectedKind,
        categories = categories,
        selectedCategoryId = selectedCategoryId,
        showChannels = showChannels,
        query = query,
        programs = programs,
        favorites = favorites,
        playingKey = current?.key,
    )
    // Paging data stays outside BrowseUi because LazyPagingItems drives its own loads as items are
    // read by index.
    val pages = viewModel.channelPages.collectAsLazyPagingItems()
    val actions = BrowseActions(
        onBack = onBack,
        onSelectKind = viewModel::selectKind,
        onSelectCategory = viewModel::selectCategory,
        onBackToCategories = viewModel::backToCategories,
        onQuery = viewModel::setQuery,
        onToggleFavorite = { viewModel.toggleFavorite(it) },
        onOpen = { channel ->
            when (channel.kind) {
                // Movies and series open a detail route tagged with GRID_ORIGIN. Every other kind,
                // including LIVE and SERIES_EPISODE, is converted to a PlayableItem and played
                // directly.
                ContentKind.MOVIE -> onOpenMovie(
                    MovieRoute(channel.sourceId, channel.streamKey, channel.name, channel.logoUrl, GRID_ORIGIN),
                )
                ContentKind.SERIES -> onOpenSeries(
                    SeriesRoute(channel.sourceId, channel.streamKey, channel.name, channel.logoUrl, GRID_ORIGIN),
                )
                else -> onPlay(channel.toPlayable())
            }
        },
    )
    // Le mini-lecteur n'est hébergé que s'il y a un média en cours.
    val inlinePlayer: (@Composable () -> Unit)? = if (current != null) {
        { InlinePlayer(playerViewModel, onOpenPlayer) }
    } else null
    // Passing null for inlinePlayer keeps the two-pane detail column free of any player slot.
    BrowseContent(state, pages, actions, inlinePlayer = inlinePlayer)
}

/** Libellé d'un type de contenu. */
fun ContentKind.screenTitle(): String = when (this) {
    // SERIES_EPISODE shares the series label, so an episode kind never gets a title of its own.
    ContentKind.LIVE -> "Chaînes TV"
    ContentKind.MOVIE -> "Films"
    ContentKind.SERIES, ContentKind.SERIES_EPISODE -> "Séries"
}

/** Icône de la pilule d'un type. */
private fun ContentKind.icon() = when (this) {
    ContentKind.LIVE -> Icons.Filled.LiveTv
    ContentKind.MOVIE -> Icons.Filled.Movie
    ContentKind.SERIES, ContentKind.SERIES_EPISODE -> Icons.Filled.Tv
}

/**
 * Placeholder for the search field, chosen from the selected kind, with the same grouping of
 * SERIES_EPISODE under series.
 */
private fun ContentKind.searchHint(): String = when (this) {
    ContentKind.LIVE -> "Rechercher une chaîne"
    ContentKind.MOVIE -> "Rechercher un film"
    ContentKind.SERIES, ContentKind.SERIES_EPISODE -> "Rechercher une série"
}

/**
 * Contenu sans état de l'explorateur. Adaptatif via [LocalLayoutInfo] :
 * - **deux panneaux** (catégories à gauche, chaînes à droite) si la disposition le permet ;
 * - sinon **une colonne** : les catégories, ou les chaînes dès qu'une catégorie est ouverte
 *   ou qu'une recherche est saisie.
 *
 * `inlinePlayer` = mini-lecteur affiché au-dessus des chaînes en mode deux panneaux.
 */
@Composable
fun BrowseContent(
    state: BrowseUi,
    pages: LazyPagingItems<ChannelEntity>,
    actions: BrowseActions,
    inlinePlayer: (@Composable () -> Unit)? = null,
) {
    // Read on each composition, so a fold or resize that changes isTwoPane switches layouts
    // without any state in this function.
    val layout = LocalLayoutInfo.current
    val twoPane = layout.isTwoPane

    // Only one column has a "drilled into channels" state. In two-pane mode channels are always
    // visible, so inChannels stays false there.
    val inChannels = state.showChannels && !twoPane
    // En une colonne, une recherche saisie bascule sur les résultats.
    val channelsVisible = twoPane || state.showChannels || state.query.isNotBlank()
    val selectedKind = state.selectedKind

    // Retour système : vide la recherche d'abord, puis remonte aux catégories.
    BackHandler(enabled = state.query.isNotEmpty()) { actions.onQuery("") }
    // The two handlers are mutually exclusive through the query check. When neither is enabled,
    // for example on the category list with an empty query, the press falls through to outer back
    // handling instead of calling onBack.
    BackHandler(enabled = state.query.isEmpty() && inChannels) { actions.onBackToCategories() }

    // Null when no category id is selected or when the id is not in the current list, for example
    // before categories have loaded.
    val selectedCategory = state.categories.firstOrNull { it.category.id == state.selectedCategoryId }
    // Falls back to the source name when no kind is selected yet. The source name is itself empty
    // if no source is loaded.
    val headTitle = selectedKind?.screenTitle() ?: state.sourceName
    val headSubtitle = when {
        // Null id gives "Toutes les catégories". An id missing from the list gives "Tout voir".
        // Outside the channel list the subtitle is the source name.
        inChannels -> if (state.selectedCategoryId == null) "Toutes les catégories" else selectedCategory?.category?.name ?: "Tout voir"
        else -> state.sourceName
    }
    // Unlike the system back handlers, the header arrow ignores the query. From the channel list
    // it returns to categories even while text is typed.
    val onHeadBack = { if (inChannels) actions.onBackToCategories() else actions.onBack() }

    // Liste des chaînes, partagée entre les dispositions.
    val channels: @Composable (Modifier) -> Unit = { mod ->
        ChannelList(
            posters = selectedKind == ContentKind.MOVIE || selectedKind == ContentKind.SERIES,
            pages = pages, state = state, actions = actions, modifier = mod,
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        ScreenHeader(
            title = headTitle,
            subtitle = headSubtitle,
            onBack = onHeadBack,
        )
        // Falls back to a generic hint when no kind is selected.
        SearchField(
            query = state.query,
            hint = selectedKind?.searchHint() ?: "Rechercher",
            onQueryChange = actions.onQuery,
        )
        // Pilules de type : seulement s'il y a plusieurs types et hors liste de chaînes.
        val showKindPills = state.kinds.size > 1 && !inChannels
        // Hidden while inside a category in one column, so switching kind is only offered from the
        // category level or in two-pane mode.
        if (showKindPills) {
            val options = state.kinds.map { PillOption(it.screenTitle(), it.icon()) }
            // indexOf returns -1 when selectedKind is null or not in kinds, and coerceAtLeast(0)
            // then highlights the first pill. Example: kinds [LIVE, MOVIE] with selectedKind null
            // gives index 0.
            val selectedIndex = state.kinds.indexOf(selectedKind).coerceAtLeast(0)
            // options is built from state.kinds in the same order, so the pill index maps straight
            // back to a kind.
            PillSelector(
                options = options,
                selectedIndex = selectedIndex,
                onSelect = { actions.onSelectKind(state.kinds[it]) },
                animateIcon = true, modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
            )
        }
        if (twoPane) {
            // The weight gives the panes all height left below the header, search field and
            // optional pills.
            TwoPaneBrowse(
                modifier = Modifier.weight(1f),
                categories = {
                    CategoryList(
                        state.categories, state.selectedCategoryId, actions.onSelectCategory,
                        modifier = it,
                    )
                },
                detail = {
                    Column(modifier = it) {
                        // The player is optional and takes its own height first.
                        inlinePlayer?.invoke() // mini-lecteur au-dessus des chaînes
                        // The weight lets the channel list fill whatever height the mini-player
                        // leaves.
                        channels(Modifier.weight(1f))
                    }
                },
            )
        } else {
            Box(modifier = Modifier.weight(1f)) {
                // A typed query shows results even before any category is opened.
                if (channelsVisible) {
                    channels(Modifier.fillMaxSize())
                } else {
                    // Reached only when showChannels is false and the query is blank.
                    CategoryList(
                        categories = state.categories,
                        selectedId = if (state.showChannels) state.selectedCategoryId else null,
                        onSelect = actions.onSelectCategory,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}

/** Barre de recherche arrondie, avec croix de vidage quand une saisie est en cours. */
@Composable
private fun SearchField(query: String, hint: String, onQueryChange: (String) -> Unit) {
    // Controlled field: each keystroke goes to onQueryChange and the displayed text comes back
    // through state.query. Results therefore follow typing with no submit step, and the Search IME
    // action only sets the keyboard's action key.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        placeholder = { Text(hint, style = MaterialTheme.typography.bodyLarge) },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Croix de vidage avec une cible tactile de 48 dp.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .bouncyClick(onClick = { onQueryChange("") }, onClickLabel = "Effacer"),
                    contentAlignment = Alignment.Center,
                ) {
                    // The Box carries the click, and this description names the icon for
                    // accessibility.
                    Icon(Icons.Filled.Close, contentDescription = "Effacer la recherche")
                }
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        shape = RoundedCornerShape(50),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            unfocusedBorderColor = MaterialTheme.colorScheme.surfaceContainerHigh,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .heightIn(min = 60.dp),
    )
}

/**
 * Mise en page deux panneaux alignée sur la charnière d'un pliable.
 *
 * En mode livre, le panneau catégories s'arrête au bord gauche de la charnière (converti en
 * coordonnées de ce composable via sa position dans la fenêtre) si cela laisse au moins
 * 220 dp à gauche et 260 dp à droite ; une charnière séparante est alors remplacée par un
 * espace de même largeur. Sinon le panneau prend 36 % de la largeur, borné à 240–380 dp.
 */
@Composable
private fun TwoPaneBrowse(
    modifier: Modifier,
    categories: @Composable (Modifier) -> Unit,
    detail: @Composable (Modifier) -> Unit,
) {
    // The first composition uses selfWindowX = 0 until layout reports the real position. The state
    // write then recomposes with the corrected hinge offset.
    val layout = LocalLayoutInfo.current
    val fold = layout.fold
    val density = LocalDensity.current

    // Position X de ce composable dans sa fenêtre.
    var selfWindowX by remember {
        mutableIntStateOf(0)
    }

    // BoxWithConstraints exposes maxWidth, which is the width actually given to this slot and not
    // the window width.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { selfWindowX = it.positionInWindow().x.toInt() },
    ) {
        val totalWidth = maxWidth
        // Hinge bounds are in window pixels, so they are shifted by selfWindowX and converted with
        // the current density below.
        val boundsPx = fold.hingeBounds
        // Examples: 800 dp gives 288 dp; 600 dp gives 216 dp, raised to 240 dp; 1200 dp gives 432
        // dp, capped at 380 dp.
        val defaultCategoryWidth = (totalWidth * 0.36f).coerceIn(240.dp, 380.dp)

        val (categoryWidth, gutter) = if (fold.isBook && boundsPx != null) {
            // Example: hinge left at 1000 px, selfWindowX 40 px and density 2 give (1000 − 40) / 2
            // = 480 dp from this slot's left edge.
            val hingeStartInSlot = with(density) { (boundsPx.left - selfWindowX).toDp() }
            // A non-separating fold gets zero width, so the layout keeps the divider and adds no
            // gutter.
            val hingeWidth = if (fold.isSeparating) {
                with(density) { (boundsPx.right - boundsPx.left).toDp() }
            } else 0.dp

            // Préserver au moins 220.dp à gauche et 260.dp à droite de la charnière.
            val canFitHinge = hingeStartInSlot >= 220.dp &&
                hingeStartInSlot <= totalWidth - 260.dp
            // Example: totalWidth 900 dp allows hinge starts from 220 to 640 dp. 480 dp fits and
            // becomes the category width, while 700 dp falls back to the default width with no
            // gutter.
            if (canFitHinge) hingeStartInSlot to hingeWidth
            else defaultCategoryWidth to 0.dp
        } else {
            defaultCategoryWidth to 0.dp
        }

        Row(modifier = Modifier.fillMaxSize()) {
            categories(Modifier.width(categoryWidth).fillMaxHeight())
            // A positive gutter occurs only for a fitting separating hinge. The spacer covers the
            // hinge so no content is drawn across it.
            if (gutter > 0.dp) {
                Spacer(Modifier.width(gutter))
            } else {
                VerticalDivider()
            }
            // The detail pane takes all width left after the categories and the gutter or divider.
            detail(Modifier.weight(1f).fillMaxHeight())
        }
    }
}

/** Liste de catégories en cartes, précédée d'une carte « Tout voir ». */
@Composable
private fun CategoryList(
    categories: List<CategoryWithCount>,
    selectedId: Long?,
    onSelect: (Long?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The "Tout voir" count is the sum of the listed categories' counts, and 0 for an empty list.
    val total = categories.sumOf { it.channelCount }
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
    ) {
        // A string key cannot collide with the Long category ids used below. Lazy lists reject
        // duplicate keys.
        item(key = "all") {
            CategoryCard(
                name = "Tout voir",
                count = total,
                selected = selectedId == null,
                highlight = true,
                onClick = { onSelect(null) },
                modifier = Modifier.appear(0, "cat-all"),
            )
        }
        // Keying by category id keeps each card's identity stable when the list reorders. Two
        // categories with the same id would break the lazy list.
        items(categories, key = { it.category.id }) { item ->
            val c = item.category
            CategoryCard(
                name = c.name,
                count = item.channelCount,
                selected = selectedId == c.id,
                highlight = false,
                onClick = { onSelect(c.id) },
                modifier = Modifier.appear(0, "cat-${c.id}"),
            )
        }
    }
}

/**
 * The selected flag swaps the container and text to the primary-container pair. highlight only
 * adds the leading icon.
 */
@Composable
internal fun CategoryCard(
    name: String,
    count: Int,
    selected: Boolean,
    highlight: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val container = if (selected) MaterialTheme.colorScheme.primaryContainer
    else MaterialTheme.colorScheme.surfaceContainer
    val content = if (selected) MaterialTheme.colorScheme.onPrimaryContainer
    else MaterialTheme.colorScheme.onSurface
    // Modifier order matters. The first padding is an outer margin outside the clipped, clickable
    // card. heightIn comes before the inner padding, so the 68 dp minimum includes the 12 dp
    // vertical inner padding.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(container)
            .bouncyClick(onClick, onClickLabel = "Ouvrir la catégorie $name", pressedScale = 0.97f)
            .heightIn(min = 68.dp)
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the "Tout voir" card passes highlight, so only it gets the grid icon.
        if (highlight) {
            Icon(
                Icons.Filled.Apps, null, Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(14.dp))
        }
        Text(
            name, color = content, style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(10.dp))
        // The pill shows the raw integer with no formatting or abbreviation.
        CountPill("$count")
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(28.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Contenu d'une catégorie : grille d'affiches pour les films/séries, lignes pleine largeur
 * (MediaRow) sinon. Affiche un chargement ou un état vide selon l'état de pagination.
 */
@Composable
private fun ChannelList(
    posters: Boolean,
    pages: LazyPagingItems<ChannelEntity>,
    state: BrowseUi,
    actions: BrowseActions,
    modifier: Modifier = Modifier,
) {
    // Remembered so the formatter is built once per composition instance. It uses the default
    // locale's short time style.
    val hourFmt = remember {
        DateFormat.getTimeInstance(DateFormat.SHORT)
    }
    // A full-screen spinner appears only on a refresh with nothing loaded yet. A refresh over
    // existing items keeps them visible.
    if (pages.loadState.refresh is LoadState.Loading && pages.itemCount == 0) {
        FullScreenLoading(modifier = modifier)
    } else if (pages.itemCount == 0 && pages.loadState.refresh is LoadState.NotLoading) {
        // The message quotes the query when a search is active, and otherwise says the category is
        // empty.
        FriendlyEmptyState(
            icon = Icons.Outlined.SearchOff,
            title = "Rien à afficher",
            body = if (state.query.isNotBlank()) {
                "Aucun résultat pour « ${state.query} ». Vérifiez l'orthographe ou essayez un autre mot."
            } else {
                "Cette catégorie est vide."
            },
            modifier = modifier,
        )
    } else if (posters) {
        // Adaptive columns fit as many 108 dp cells as the width allows. Example: 400 dp minus 32
        // dp padding leaves 368 dp, which holds 3 columns (3 × 108 + 2 × 12 = 348) but not 4.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 108.dp),
            modifier = modifier,
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Reading pages[index] also asks paging to load neighbouring pages. A null placeholder
            // renders nothing for that slot.
            items(
                count = pages.itemCount,
                key = pages.itemKey { it.id },
            ) { index ->
                val channel = pages[index] ?: return@items
                // index % 6 makes the first appear argument cycle through 0–5. The shared key uses
                // the same origin, source id and stream key as the route built in BrowseScreen's
                // onOpen.
                PosterCard(
                    title = channel.name, logoUrl = channel.logoUrl,
                    onClick = { actions.onOpen(channel) },
                    modifier = Modifier.appear(index % 6, "g-${channel.id}"),
                    year = channel.year,
                    rating = channel.rating,
                    sharedKey = posterKey(GRID_ORIGIN, channel.sourceId, channel.streamKey),
                    sharedItem = channel,
                )
            }
        }
    } else {
        LazyColumn(
            modifier = modifier,
            contentPadding = PaddingValues(top = 4.dp, bottom = 32.dp),
        ) {
            // Same paging rules as the grid: keyed by channel id, with null placeholders skipped.
            items(pages.itemCount, key = pages.itemKey { it.id }) { index ->
                val channel = pages[index] ?: return@items
                // This key is what the row compares against state.favorites and state.playingKey.
                val key = PlayableItem.itemKey(channel.sourceId, channel.kind, channel.streamKey)
                // A channel without tvgId, or with no entry in programs, gets no current program.
                val program = channel.tvgId?.let { state.programs[it] }
                // Movie and series rows show the drill-in style because clicking them opens a
                // detail route instead of playing.
                val isVod = channel.kind == ContentKind.MOVIE || channel.kind == ContentKind.SERIES
                // Sous-ligne : programme en cours avec son heure de début, sinon la note.
                val sub = when {
                    // Date(long) reads start as epoch milliseconds. Example output: "En ce moment
                    // (20:30) : Journal", with the time format depending on locale.
                    program != null -> "En ce moment (${hourFmt.format(Date(program.start))}) : ${program.title}"
                    // The rating appears only when no current program was found.
                    channel.rating != null -> "★ ${channel.rating}"
                    else -> null
                }
                // index % 8 makes the first appear argument cycle through 0–7. The favorite toggle
                // passes the whole channel rather than the key.
                MediaRow(
                    title = channel.name, logoUrl = channel.logoUrl,
                    onClick = { actions.onOpen(channel) },
                    modifier = Modifier.appear(index % 8, "l-${channel.id}"),
                    supportingText = sub,
                    drillsIntoDetails = isVod,
                    isFavorite = key in state.favorites,
                    onToggleFavorite = { actions.onToggleFavorite(channel) },
                    isPlaying = key == state.playingKey,
                )
            }
        }
    }
}
