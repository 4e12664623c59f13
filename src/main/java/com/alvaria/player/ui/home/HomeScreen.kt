/*
 * HomeScreen collects each flow of HomeViewModel with lifecycle awareness and bundles the values
 * into HomeData, so HomeContent draws only from plain data and callbacks. HomeContent shows a
 * spinner while sources is null and a welcome state when the list is empty. Otherwise it builds
 * one LazyColumn: a header item with source pills, count chips, list shortcuts, the total and the
 * French-only switch, followed by horizontal rows built through shelf and channels. Navigation and
 * playback go out through HomeActions, while the source choice and the French-only switch go back
 * to the view model.
 */
package com.alvaria.player.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.ui.components.FullScreenLoading
import com.alvaria.player.ui.components.PosterCard
import com.alvaria.player.ui.design.CircleIconButton
import com.alvaria.player.ui.design.CountPill
import com.alvaria.player.ui.design.FriendlyEmptyState
import com.alvaria.player.ui.design.PillOption
import com.alvaria.player.ui.design.PillSelector
import com.alvaria.player.ui.design.ScreenHeader
import com.alvaria.player.ui.design.SectionTitle
import com.alvaria.player.ui.design.bouncyClick
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute

/**
 * Accueil : sélecteur de source, compteurs, rangées (reprise, récents, favoris, à la une,
 * nouveautés, direct, catégories) et filtre « français uniquement ».
 */
@Composable
fun HomeScreen(actions: HomeActions, viewModel: HomeViewModel = hiltViewModel()) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so hidden
    // screens do not keep the flows busy.
    val sources by viewModel.sources.collectAsStateWithLifecycle()
    val selected by viewModel.selected.collectAsStateWithLifecycle()
    val counts by viewModel.counts.collectAsStateWithLifecycle()
    val featured by viewModel.featured.collectAsStateWithLifecycle()
    val continueWatching by viewModel.continueWatching.collectAsStateWithLifecycle()
    val recentChannels by viewModel.recentChannels.collectAsStateWithLifecycle()
    val favorites by viewModel.favorites.collectAsStateWithLifecycle()
    val recentMovies by viewModel.recentMovies.collectAsStateWithLifecycle()
    val recentSeries by viewModel.recentSeries.collectAsStateWithLifecycle()
    val episodes by viewModel.episodesM3u.collectAsStateWithLifecycle()
    val live by viewModel.liveChannels.collectAsStateWithLifecycle()
    val movieRows by viewModel.movieRows.collectAsStateWithLifecycle()
    val seriesRows by viewModel.seriesRows.collectAsStateWithLifecycle()
    val liveRows by viewModel.liveRows.collectAsStateWithLifecycle()
    val programs by viewModel.currentPrograms.collectAsStateWithLifecycle()
    val frenchOnly by viewModel.frenchOnly.collectAsStateWithLifecycle()
    val total by viewModel.total.collectAsStateWithLifecycle()
    // HomeData gets positional arguments, so the order must match its parameters; swapping two
    // values of the same type would still compile.
    HomeContent(
        data = HomeData(
            sources, selected, counts, featured, continueWatching, recentChannels, favorites,
            recentMovies, recentSeries, episodes, live, movieRows, seriesRows, liveRows, programs,
            frenchOnly, total,
        ),
        actions = actions,
        onSelectSource = { viewModel.selectSource(it) },
        onFrenchOnly = { viewModel.setFrenchOnly(it) },
    )
}

/** Corps de l'accueil, sans ViewModel. */
@Composable
fun HomeContent(
    data: HomeData,
    actions: HomeActions,
    onSelectSource: (Long) -> Unit,
    onFrenchOnly: (Boolean) -> Unit,
) {
    // Kept in a local val so the null and empty checks below read a single value.
    val sources = data.sources
    // Movies and series open their detail screen; every other kind plays at once.
    val open: (ChannelEntity) -> Unit = { c ->
        when (c.kind) {
            // Movies and series open their detail routes. Any other kind plays at once, with the
            // current programme title looked up by tvgId; that title is null when there is no
            // tvgId or no programme.
            ContentKind.MOVIE -> actions.onOpenMovie(MovieRoute(c.sourceId, c.streamKey, c.name, c.logoUrl))
            ContentKind.SERIES -> actions.onOpenSeries(SeriesRoute(c.sourceId, c.streamKey, c.name, c.logoUrl))
            else -> actions.onPlay(c.toPlayable(c.tvgId?.let { data.programs[it]?.title }))
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // The subtitle is the selected source's name, and it is absent while no source is
        // selected.
        ScreenHeader(
            title = "Accueil",
            subtitle = data.selected?.name,
            actions = {
                CircleIconButton(icon = Icons.Filled.Search, contentDescription = "Chercher", onClick = actions.onOpenSearch)
                CircleIconButton(icon = Icons.Filled.Settings, contentDescription = "Réglages", onClick = actions.onOpenSettings)
            },
        )
        when {
            // Null means the sources are not loaded yet, which is different from an empty list,
            // meaning none exist.
            sources == null -> FullScreenLoading()
            sources.isEmpty() -> FriendlyEmptyState(
                icon = Icons.Outlined.LiveTv,
                title = "Bienvenue",
                body = "Ajoutez la liste fournie par votre fournisseur pour retrouver ici vos chaînes, films et séries.",
                actionTitle = "Ajouter une liste",
                onAction = actions.onAddSource,
            )
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 32.dp)) {
                // A fixed key keeps the header item's identity when the shelves below appear or
                // disappear.
                item(key = "sources") {
                    // Pills appear only when there is more than one source to choose from.
                    if (sources.size > 1) {
                        PillSelector(
                            options = sources.map { PillOption(it.name) },
                            selectedIndex = sources.indexOf(data.selected).coerceAtLeast(0),
                            onSelect = { onSelectSource(sources[it].id) },
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Count chips appear only for a selected source, and a kind missing from
                        // counts shows 0.
                        data.selected?.let { source ->
                            listOf(ContentKind.LIVE to "Chaînes", ContentKind.MOVIE to "Films", ContentKind.SERIES to "Séries")
                                .forEach { (kind, label) ->
                                    Chip(label, "${data.counts[kind] ?: 0}") { actions.onOpenPlaylist(source.id, kind) }
                                }
                        }
                    }
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // These chips pass null as the count, so they show an icon and a label
                        // with no pill.
                        Chip("Mes listes", null, Icons.Filled.Dns, actions.onOpenSources)
                        Chip("Ajouter", null, Icons.Filled.Add, actions.onAddSource)
                    }
                    Text(
                        "${data.total} éléments au total",
                        Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Contenus en français uniquement", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                        // The switch shows data.frenchOnly and only calls onFrenchOnly; it moves
                        // once the new value comes back through the view model's flow.
                        Switch(checked = data.frenchOnly, onCheckedChange = onFrenchOnly)
                    }
                }
                // Keys join sourceId, kind and streamKey. LazyRow throws on duplicate keys, so
                // each pair of entries must differ in at least one of them.
                shelf("Reprendre", data.continueWatching, { PlayableItem.itemKey(it.sourceId, it.kind, it.streamKey) }) { h ->
                    PosterCard(title = h.name, logoUrl = h.logoUrl, onClick = { actions.onPlay(h.toPlayable()) })
                }
                shelf("Chaînes récentes", data.recentChannels, { PlayableItem.itemKey(it.sourceId, it.kind, it.streamKey) }) { h ->
                    PosterCard(title = h.name, logoUrl = h.logoUrl, onClick = { actions.onPlay(h.toPlayable()) })
                }
                // Favourites route like open, sending movies and series to their details, but they
                // play without a programme title.
                shelf("Mes favoris", data.favorites, { it.key }) { f ->
                    PosterCard(
                        title = f.name,
                        logoUrl = f.logoUrl,
                        onClick = {
                            when (f.kind) {
                                ContentKind.MOVIE -> actions.onOpenMovie(MovieRoute(f.sourceId, f.streamKey, f.name, f.logoUrl))
                                ContentKind.SERIES -> actions.onOpenSeries(SeriesRoute(f.sourceId, f.streamKey, f.name, f.logoUrl))
                                else -> actions.onPlay(f.toPlayable())
                            }
                        },
                    )
                }
                channels("À la une", data.featured, data, open)
                channels("Nouveaux films", data.recentMovies, data, open)
                channels("Nouvelles séries", data.recentSeries, data, open)
                channels("Nouveaux épisodes", data.episodes, data, open)
                // These fixed rows use their title as the item key. The category rows below pass
                // "c" plus the category id instead, so a category named like a fixed row does not
                // produce a duplicate key.
                channels("En direct", data.live, data, open)
                (data.movieRows + data.seriesRows + data.liveRows).forEach { row ->
                    channels(row.category.name, row.items, data, open, "c${row.category.id}")
                }
            }
        }
    }
}

/** One titled horizontal row; an empty list adds nothing. */
private fun <T> LazyListScope.shelf(
    title: String,
    list: List<T>,
    key: (T) -> Any,
    rowKey: String = title,
    card: @Composable (T) -> Unit,
) {
    // An empty list returns before adding the item, so no orphan title is shown.
    if (list.isEmpty()) return
    // rowKey must be unique within the LazyColumn; it defaults to the title.
    item(key = rowKey) {
        SectionTitle(title)
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The key function gives each card a stable identity, so card state follows its item
            // when the list changes.
            items(list, key = key) { card(it) }
        }
    }
}

/** A row of channels; live ones show their current programme under the card. */
private fun LazyListScope.channels(
    title: String,
    list: List<ChannelEntity>,
    data: HomeData,
    open: (ChannelEntity) -> Unit,
    rowKey: String = title,
) = shelf(title, list, { it.id }, rowKey) { c ->
    Column(Modifier.width(140.dp)) {
        // Year and rating go through PosterCard's MetaLine. No sharedKey is passed, so these
        // posters do not take part in shared transitions.
        PosterCard(title = c.name, logoUrl = c.logoUrl, onClick = { open(c) }, year = c.year, rating = c.rating)
        // The programme line appears only when the channel has a tvgId that has an entry in
        // programs.
        c.tvgId?.let { data.programs[it] }?.let {
            Text(it.title, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, maxLines = 1)
        }
    }
}

/**
 * A rounded shortcut with an optional leading icon and an optional count.
 */
@Composable
private fun Chip(
    label: String,
    count: String?,
    icon: ImageVector? = null,
    onClick: () -> Unit,
) {
    // The clip comes before the background and bouncyClick, so both the tint and the press
    // indication take the rounded shape.
    Row(
        Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .bouncyClick(onClick = onClick, onClickLabel = label)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, because the label next to it names the chip.
        icon?.let { Icon(it, contentDescription = null) }
        Text(label, style = MaterialTheme.typography.titleSmall)
        // A null count adds neither the spacer nor the pill.
        count?.let {
            Spacer(Modifier.width(8.dp))
            CountPill(it)
        }
    }
}
