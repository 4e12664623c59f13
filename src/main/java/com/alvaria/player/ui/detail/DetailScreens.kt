/*
 * Renders the movie and series detail pages as scrolling Compose lists. Each Screen composable
 * collects its view model's flows with lifecycle awareness and passes plain values and callbacks
 * to a Content composable, which never touches the view model and can be driven directly with
 * fixed state. Both pages stack a header, the shared ActionButtons row, an info card and a photo
 * gallery. The series page adds a season selector and EpisodeCard rows whose progress bars are
 * looked up by episode id in a map of HistoryEntity. Play requests leave through callbacks, so
 * opening the player stays with the caller.
 */
package com.alvaria.player.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.xtream.XtreamEpisode
import com.alvaria.player.ui.components.RemoteImage
import com.alvaria.player.ui.components.formatDuration
import com.alvaria.player.ui.components.formatMinutes
import com.alvaria.player.ui.design.IconAction
import com.alvaria.player.ui.design.PillOption
import com.alvaria.player.ui.design.PillSelector
import com.alvaria.player.ui.design.PrimaryButton
import com.alvaria.player.ui.design.FriendlyEmptyState
import com.alvaria.player.ui.design.SectionTitle
import com.alvaria.player.ui.design.bouncyClick
import com.alvaria.player.ui.design.posterKey
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute
import kotlinx.coroutines.launch

/**
 * Binds MovieDetailViewModel flows to MovieDetailContent. Normal play uses the resume-aware
 * playable, while restart resets the progress first (ResetAndPlay).
 */
@Composable
fun MovieDetailScreen(
    onBack: () -> Unit,
    onPlay: (PlayableItem) -> Unit,
    viewModel: MovieDetailViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so these
    // values stop updating in the background and resume with the latest value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val history by viewModel.history.collectAsStateWithLifecycle()
    val isFavorite by viewModel.isFavorite.collectAsStateWithLifecycle()
    // This scope is bound to the composition, so a restart launched from it is cancelled if the
    // screen leaves composition before it finishes.
    val scope = rememberCoroutineScope()

    // Arguments are positional and must follow MovieDetailContent's order: play, restart, then
    // favorite. viewModel.playable() runs at click time, not during composition, so it sees the
    // state at the moment of the tap.
    MovieDetailContent(viewModel.route, state, history, isFavorite, onBack, {
        onPlay(viewModel.playable())
    }, {
        // The ResetAndPlay instance is itself the coroutine block, so it runs inside scope and
        // shares its cancellation.
        scope.launch(block = ResetAndPlay(viewModel, onPlay))
    }, viewModel::toggleFavorite)
}

@Composable
fun MovieDetailContent(
    route: MovieRoute,
    state: MovieUiState,
    history: HistoryEntity?,
    isFavorite: Boolean,
    onBack: () -> Unit,
    onPlay: () -> Unit,
    onRestart: () -> Unit,
    onToggleFavorite: () -> Unit,
) {
    val context = LocalContext.current
    val info = state.info
    val channel = state.channel
    // Cover falls back from detailed info to the stored channel logo to the poster carried in the
    // route, so the header has an image before the info request finishes.
    val cover = info?.poster ?: channel?.logoUrl ?: route.poster
    // Both values must be positive: a zero position or an unknown zero duration shows the plain
    // watch label and no restart button. The same check keeps the progress division at 145 from
    // dividing by zero.
    val hasResume = history != null && history.positionMs > 0L && history.durationMs > 0L

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 40.dp),
    ) {
        item {
            // listOfNotNull drops each missing meta piece. Worked example: releaseDate
            // "2019-05-02" becomes "2019", and rating "7.85" becomes "★ 7.8" via take(3). A blank
            // info name falls through to the channel name, then the route title.
            DetailHeader(
                title = info?.name?.takeIf { it.isNotBlank() } ?: channel?.name ?: route.title,
                poster = cover,
                backdrop = info?.backdrops?.firstOrNull() ?: channel?.backdropUrl,
                meta = listOfNotNull(
                    info?.releaseDate?.take(4) ?: channel?.year,
                    formatRuntime(info?.durationSecs),
                    info?.genre ?: channel?.genre,
                    (info?.rating ?: channel?.rating)?.let { "★ ${it.take(3)}" },
                ),
                onBack = onBack,
                sharedKey = posterKey(route.origin, route.sourceId, route.streamKey),
                kindLabel = "Film",
            )
        }
        item {
            CenteredColumn {
                ActionButtons(
                    primaryLabel = if (hasResume) "Reprendre à ${formatDuration(history!!.positionMs)}" else "Regarder le film",
                    onPrimary = onPlay,
                    onRestart = onRestart.takeIf { hasResume },
                    isFavorite = isFavorite,
                    onToggleFavorite = onToggleFavorite,
                    trailer = info?.trailerYoutubeId?.takeIf { it.isNotBlank() }?.let {
                        // Keyed on context and trailer id, this returns the same lambda across
                        // recompositions and builds a new one only when either key changes.
                        remember(context, it) { { openTrailer(context, it) } }
                    },
                )
                // history != null is repeated so that history is smart-cast to non-null inside the
                // block.
                if (history != null && hasResume) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp),
                    ) {
                        // The lambda form lets the indicator read progress when it draws. Worked
                        // example: 1_800_000 of 7_200_000 ms gives 0.25; a position past the
                        // duration is clamped to 1.
                        val progress = remember(history) { { (history.positionMs.toFloat() / history.durationMs).coerceIn(0f, 1f) } }
                        LinearProgressIndicator(
                            progress = progress,
                            modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(50)),
                        )
                        Spacer(Modifier.height(6.dp))
                        // Remaining time is duration minus position; for the example above,
                        // 5_400_000 ms is handed to formatMinutes.
                        Text(
                            "Il vous reste ${formatMinutes(history.durationMs - history.positionMs)}",
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                Spacer(Modifier.height(20.dp))
            }
        }

        item {
            CenteredColumn {
                // Branch order matters: the spinner wins while loading, and infoError or the
                // default text appears only once loading is over and info is still null.
                when {
                    state.loadingInfo -> Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                    info == null -> Text(
                        state.infoError ?: "Aucune information détaillée n'est fournie pour ce film.",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                        textAlign = TextAlign.Center,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    else -> InfoCard(
                        plot = info.plot,
                        credits = listOf(
                            "Titre original" to info.originalName?.takeIf { it != info.name },
                            "Réalisé par" to info.director,
                            "Avec" to info.cast,
                            "Genre" to info.genre,
                            "Pays" to info.country,
                            "Date de sortie" to info.releaseDate,
                        ),
                    )
                }
            }
        }

        item {
            // With no info the gallery receives an empty list.
            PhotoGallery(info?.backdrops.orEmpty(), route.title)
        }
    }
}

/**
 * Builds the shared action row. The primary button is always shown and capped at 420 dp. In the
 * secondary row, favorite is always present, while restart and trailer appear only when their
 * callbacks are non-null. Every IconAction gets weight(1f), so whichever two or three are present
 * split the width evenly.
 */
@Composable
private fun ActionButtons(
    primaryLabel: String,
    onPrimary: () -> Unit,
    onRestart: (() -> Unit)?,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    trailer: (() -> Unit)?,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Grand bouton play, pleine largeur plafonnée à 420 dp.
        PrimaryButton(
            primaryLabel,
            onPrimary,
            Modifier.fillMaxWidth().widthIn(max = 420.dp),
            Icons.Filled.PlayArrow,
        )
        Spacer(Modifier.height(16.dp))
        // Rangée secondaire : cibles larges, libellées sur 2 lignes.
        Row(
            modifier = Modifier.fillMaxWidth().widthIn(max = 480.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // Only the movie page ever passes a restart callback; the series page passes null.
            if (onRestart != null) {
                IconAction(
                    "Depuis\nle début",
                    Icons.Filled.Replay,
                    onRestart,
                    Modifier.weight(1f),
                )
            }
            IconAction(
                if (isFavorite) "Dans mes\nfavoris" else "Ajouter aux\nfavoris",
                if (isFavorite) Icons.Filled.Star else Icons.Outlined.StarBorder,
                onToggleFavorite,
                Modifier.weight(1f),
                isFavorite,
            )
            if (trailer != null) {
                IconAction(
                    "Bande-\nannonce",
                    Icons.Outlined.Movie,
                    trailer,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
fun SeriesDetailScreen(
    onBack: () -> Unit,
    onPlay: (PlayableItem) -> Unit,
    viewModel: SeriesDetailViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val channel by viewModel.channel.collectAsStateWithLifecycle()
    val isFavorite by viewModel.isFavorite.collectAsStateWithLifecycle()
    val episodeHistory by viewModel.episodeHistory.collectAsStateWithLifecycle()
    // Retry calls load() again on the view model. The episode is passed to playable() at click
    // time.
    SeriesDetailContent(viewModel.route, state, channel, isFavorite, episodeHistory, onBack, { episode -> onPlay(viewModel.playable(episode)) }, { viewModel.toggleFavorite() }, { viewModel.load() })
}

@Composable
fun SeriesDetailContent(
    route: SeriesRoute,
    state: SeriesUiState,
    channel: ChannelEntity?,
    isFavorite: Boolean,
    progress: Map<String, HistoryEntity>,
    onBack: () -> Unit,
    onPlayEpisode: (XtreamEpisode) -> Unit,
    onToggleFavorite: () -> Unit,
    onRetry: () -> Unit,
) {
    val context = LocalContext.current
    // rememberSaveable keeps the chosen season across configuration changes. null means no
    // explicit choice, in which case the first season is used.
    val selectedSeason = rememberSaveable { mutableStateOf<Int?>(null) }
    // loaded is null while Loading or on Error, so the header falls back to the channel and route
    // values until data arrives.
    val loaded = state as? SeriesUiState.Loaded
    val info = loaded?.info
    val backdrop = info?.backdrops?.firstOrNull() ?: channel?.backdropUrl
    LazyColumn(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentPadding = PaddingValues(bottom = 40.dp)) {
        item {
            DetailHeader(
                title = info?.name?.takeIf { it.isNotBlank() } ?: route.title,
                poster = info?.cover ?: channel?.logoUrl ?: route.cover,
                backdrop = backdrop,
                meta = listOfNotNull(
                    (info?.releaseDate ?: channel?.year)?.take(4),
                    info?.episodesBySeason?.takeIf { it.isNotEmpty() }?.let { if (it.size > 1) "${it.size} saisons" else "1 saison" },
                    info?.genre ?: channel?.genre,
                    (info?.rating ?: channel?.rating)?.let { "★ ${it.take(3)}" },
                ),
                onBack = onBack,
                sharedKey = posterKey(route.origin, route.sourceId, route.seriesId),
                kindLabel = "Série",
            )
        }
        when (state) {
            // Loading adds an empty item, so only the header is shown.
            SeriesUiState.Loading -> item { }
            is SeriesUiState.Error -> item {
                FriendlyEmptyState(
                    Icons.Outlined.Movie,
                    "La série n'a pas pu être chargée",
                    state.message,
                    Modifier.height(380.dp),
                    "Réessayer",
                    onRetry,
                )
            }
            is SeriesUiState.Loaded -> {
                // Seasons follow the map's own key order, which sets both the pill order and the
                // default season.
                val seasons = state.info.episodesBySeason.keys.toList()
                // A saved choice is kept only if it is still among the loaded seasons. For
                // example, a saved 4 against seasons [1, 2] falls back to 1. With no seasons this
                // is null and the lookup below yields an empty list.
                val selectedNumber = selectedSeason.value?.takeIf { it in seasons } ?: seasons.firstOrNull()
                val seasonEpisodes = state.info.episodesBySeason[selectedNumber].orEmpty()
                // The comparison with false is true when an episode has no history, or when its
                // history has zero duration or a positive position. Only history with a known
                // duration and position 0 is skipped. Example: episode 1 with history (position 0,
                // duration 2_400_000) and episode 2 with none gives episode 2. If nothing matches,
                // the first episode is used.
                val nextEpisode = seasonEpisodes.firstOrNull { progress[it.id]?.let { h -> h.durationMs == 0L || h.positionMs > 0L } != false }
                    ?: seasonEpisodes.firstOrNull()
                item {
                    CenteredColumn {
                        ActionButtons(
                            primaryLabel = if (nextEpisode != null) "Regarder l'épisode ${nextEpisode.episodeNum} (saison ${nextEpisode.season})" else "Aucun épisode",
                            onPrimary = { nextEpisode?.let(onPlayEpisode) },
                            onRestart = null,
                            isFavorite = isFavorite,
                            onToggleFavorite = onToggleFavorite,
                            trailer = state.info.trailerYoutubeId?.takeIf { it.isNotBlank() }?.let {
                                remember(context, it) { { openTrailer(context, it) } }
                            },
                        )
                        Spacer(Modifier.height(20.dp))
                        InfoCard(
                            plot = state.info.plot ?: channel?.plot,
                            credits = listOf(
                                "Réalisé par" to state.info.director,
                                "Avec" to state.info.cast,
                                "Genre" to state.info.genre,
                            ),
                        )
                    }
                }
                item {
                    SectionTitle(if (seasons.size > 1) "Choisissez une saison" else "Épisodes")
                    // The pill selector appears only when there is more than one season.
                    if (seasons.size > 1) {
                        PillSelector(
                            options = seasons.map { PillOption("Saison $it") },
                            selectedIndex = seasons.indexOf(selectedNumber).coerceAtLeast(0),
                            onSelect = { selectedSeason.value = seasons[it] },
                            modifier = Modifier.padding(vertical = 8.dp),
                        )
                    }
                }
                if (seasonEpisodes.isEmpty()) item {
                    FriendlyEmptyState(
                        Icons.Outlined.Movie,
                        "Aucun épisode disponible",
                        "Cette saison ne contient pas encore d'épisode à lire.",
                        Modifier,
                    )
                }
                // Episode ids are the lazy keys, so they must be unique within a season because
                // LazyColumn rejects duplicate keys. The history for each card is looked up by the
                // same id.
                items(seasonEpisodes, key = { it.id }) { episode ->
                    EpisodeCard(episode, backdrop, progress[episode.id], { onPlayEpisode(episode) })
                }
                // drop(1) skips the first backdrop, which is already the header backdrop taken at
                // 280.
                item { PhotoGallery(state.info.backdrops.drop(1), route.title) }
            }
        }
    }
}

/**
 * Draws one tappable episode row: a 150 dp wide 16:9 thumbnail (about 84 dp tall) with a play
 * overlay and an optional progress bar, next to the episode number, title and runtime, with the
 * plot below. The episode image falls back to the given URL, which the series page sets to the
 * header backdrop. The outer padding sits outside the clip, so it acts as a margin. Clip and
 * background come before bouncyClick, which keeps the press effect inside the rounded card, and
 * the inner 14 dp padding lies inside the clickable area.
 */
@Composable
internal fun EpisodeCard(
    episode: XtreamEpisode,
    fallback: String?,
    history: HistoryEntity?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .bouncyClick(
                onClick = onClick,
                onClickLabel = "Regarder l'épisode ${episode.episodeNum}",
                pressedScale = 0.97f,
            )
            .padding(14.dp),
    ) {
        Row {
            Box(
                modifier = Modifier
                    .width(150.dp)
                    .aspectRatio(16f / 9f)
                    // Ombre + clip du cadre de la vignette.
                    .shadow(6.dp, RoundedCornerShape(14.dp))
                    .clip(RoundedCornerShape(14.dp)),
            ) {
                RemoteImage(episode.image ?: fallback, episode.title, Modifier.fillMaxSize())
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(46.dp)
                        .clip(CircleShape)
                        .background(Color.Black.copy(alpha = 0.55f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // contentDescription is null because the card's click label already names the
                    // action for accessibility.
                    Icon(Icons.Filled.PlayArrow, contentDescription = null, modifier = Modifier.size(30.dp), tint = Color.White)
                }
                // Drawn only when both duration and position are positive, matching the movie page
                // rule; this also avoids dividing by zero in the ratio.
                if (history != null && history.durationMs > 0L && history.positionMs > 0L) {
                    val progress = remember(history) { { (history.positionMs.toFloat() / history.durationMs).coerceIn(0f, 1f) } }
                    LinearProgressIndicator(
                        progress = progress,
                        modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(5.dp),
                    )
                }
            }
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("Épisode ${episode.episodeNum}", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
                Text(episode.title, style = MaterialTheme.typography.titleMedium)
                // The runtime line is omitted when formatRuntime returns null.
                formatRuntime(episode.durationSecs)?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
        // isNullOrBlank smart-casts plot to a non-null String, so it can be passed straight to
        // Text.
        if (!episode.plot.isNullOrBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(
                episode.plot,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
