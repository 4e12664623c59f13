/*
 * Builds the app shell: a Scaffold whose chrome is a bottom NavigationBar or a side NavigationRail
 * over the same five tabs, plus an optional mini-player, wrapped around a NavHost that maps each
 * route type to its screen. Which chrome shows is derived on every recomposition from the current
 * back stack entry and LocalLayoutInfo. One PlayerViewModel is created here and shared by the mini
 * bar, BrowseScreen and PlayerScreen. The onPlay callback loads an item into that view model and
 * then, unless the two-pane browse layout already shows the player, navigates to PlayerRoute
 * through openPlayer. Tab clicks go through navigateTopLevel, and every destination is registered
 * through screen.
 */
package com.alvaria.player.ui.navigation

import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.ui.adaptive.LocalLayoutInfo
import com.alvaria.player.ui.browse.BrowseScreen
import com.alvaria.player.ui.design.LocalSharedTransitionScope
import com.alvaria.player.ui.detail.MovieDetailScreen
import com.alvaria.player.ui.detail.SeriesDetailScreen
import com.alvaria.player.ui.home.HomeActions
import com.alvaria.player.ui.home.HomeScreen
import com.alvaria.player.ui.library.FavoritesScreen
import com.alvaria.player.ui.library.HistoryScreen
import com.alvaria.player.ui.library.SearchScreen
import com.alvaria.player.ui.player.MiniPlayerBar
import com.alvaria.player.ui.player.PlayerScreen
import com.alvaria.player.ui.player.PlayerViewModel
import com.alvaria.player.ui.settings.SettingsScreen
import com.alvaria.player.ui.sources.AddSourceScreen
import com.alvaria.player.ui.sources.SourcesScreen

/**
 * The selected state of a tab is decided by matching the class of route against the current
 * destination in isTopLevel, so only the route's type matters, not its arguments.
 */
private data class TopLevel(val route: Any, val label: String, val icon: ImageVector)

/**
 * The bar and the rail both iterate this list, so its order is the on-screen order of the tabs in
 * both layouts.
 */
private val TOP_LEVEL = listOf(
    TopLevel(HomeRoute, "Accueil", Icons.Filled.Home),
    TopLevel(SearchRoute, "Chercher", Icons.Filled.Search),
    TopLevel(FavoritesRoute, "Favoris", Icons.Filled.Star),
    TopLevel(HistoryRoute, "Récents", Icons.Filled.History),
    TopLevel(SettingsRoute, "Réglages", Icons.Filled.Settings),
)

/**
 * NavigationBar label that shrinks to fit one line instead of word-wrapping.
 *
 * The bottom bar gives every item an equal slice of the width; a wrapping label would
 * grow taller and shift the items, so the font size is stepped down instead.
 */
@Composable
private fun NavLabel(text: String) {
    /**
     * StepBased tries font sizes from labelMedium down to 9.sp and keeps the largest one that fits
     * one line. The colour is copied from LocalContentColor because BasicText does not read it
     * itself; this lets the item's selected or unselected tint apply.
     */
    BasicText(
        text = text,
        maxLines = 1,
        autoSize = TextAutoSize.StepBased(
            minFontSize = 9.sp,
            maxFontSize = MaterialTheme.typography.labelMedium.fontSize,
        ),
        style = MaterialTheme.typography.labelMedium.copy(
            color = LocalContentColor.current,
            textAlign = TextAlign.Center,
        ),
    )
}

@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    val layout = LocalLayoutInfo.current
    // Obtained outside the NavHost, so it belongs to the surrounding ViewModelStoreOwner rather
    // than to a back stack entry, and it survives moving between screens.
    val playerViewModel: PlayerViewModel = hiltViewModel()
    val playerState by playerViewModel.state.collectAsStateWithLifecycle()
    // Reading the entry as state recomposes the host on every navigation. Before the graph is set
    // the entry is null, so onPlayer and onBrowse are false and no tab is selected.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val destination = backStackEntry?.destination
    val onPlayer = destination?.hasRoute<PlayerRoute>() == true
    val onBrowse = destination?.hasRoute<BrowseRoute>() == true
    // Hide the top-level chrome on the player screen and in picture-in-picture.
    val showChrome = !onPlayer && !layout.isInPictureInPicture
    // Mini-player appears whenever a video is loaded but the player is not full-screen.
    // On the embedded (browse) two-pane layout the player is already in-place, so no mini bar.
    val showMini = showChrome && playerState.item != null && !(layout.isTwoPane && onBrowse)

    // Captures onPlayer from the current composition; openPlayer uses it to skip navigating when
    // the player is already on top.
    fun open() = navController.openPlayer(onPlayer)
    // The item is always loaded first. Navigation is skipped only in the two-pane browse layout,
    // where playback stays in place.
    val onPlay: (PlayableItem) -> Unit = { item ->
        playerViewModel.play(item)
        if (!(layout.isTwoPane && onBrowse)) open()
    }

    // Auto-open the fullscreen player when the device folds into tabletop posture
    // while something is loaded.
    LaunchedEffect(layout.fold.isTabletop) {
        // The effect restarts only when isTabletop changes, so the item is checked at that moment.
        // Loading something while already in tabletop posture does not open the player; folding
        // after loading does.
        if (layout.fold.isTabletop && playerState.item != null) open()
    }

    // Zero content insets mean the padding passed to the content reflects only the bottom bar's
    // height. When showChrome is false the bar is empty, so the content gets the full height.
    Scaffold(
        contentWindowInsets = WindowInsets(0),
        bottomBar = {
            if (showChrome) {
                // Stacks the mini bar above the NavigationBar. In rail mode the Column holds only
                // the mini bar.
                Column {
                    if (showMini) MiniPlayerBar(playerViewModel, onExpand = OpenPlayerAction(onPlayer, navController))
                    // When showChrome is true, exactly one of the bar or the rail is shown, chosen
                    // by useNavigationRail.
                    if (!layout.useNavigationRail) {
                        NavigationBar {
                            TOP_LEVEL.forEach { item ->
                                val selected = destination.isTopLevel(item.route)
                                // Clicking the current tab still calls navigateTopLevel. Its
                                // launchSingleTop stops a duplicate entry from being stacked.
                                NavigationBarItem(
                                    selected = selected,
                                    onClick = { navController.navigateTopLevel(item.route) },
                                    icon = { Icon(item.icon, contentDescription = null) },
                                    label = { NavLabel(item.label) },
                                )
                            }
                        }
                    }
                }
            }
        },
    ) { padding ->
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                // The Scaffold padding is applied here, so consume it for the content below.
                .consumeWindowInsets(padding),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The rail sits at the start of the Row, and the content to its right takes the
            // remaining width.
            if (showChrome && layout.useNavigationRail) {
                NavigationRail {
                    TOP_LEVEL.forEach { item ->
                        val selected = destination.isTopLevel(item.route)
                        NavigationRailItem(
                            selected = selected,
                            onClick = { navController.navigateTopLevel(item.route) },
                            icon = { Icon(item.icon, contentDescription = null) },
                            label = { NavLabel(item.label) },
                        )
                    }
                }
            }
            // weight(1f) gives the transition layout all width left after the rail, or the full
            // width when the rail is absent.
            SharedTransitionLayout(modifier = Modifier.weight(1f)) {
                // Screens read this composition local to take part in shared-element transitions
                // across destinations.
                CompositionLocalProvider(LocalSharedTransitionScope provides this) {
                    // Forward navigation fades in over 360 ms while sliding in from an eighth of
                    // the width; on a 1080 px wide container that is 135 px from the right. Back
                    // navigation enters from the left instead. The outgoing screen only fades over
                    // 220 ms going forward, but fades and slides right over 300 ms when popped.
                    NavHost(
                        navController = navController,
                        startDestination = HomeRoute,
                        modifier = Modifier.fillMaxSize(),
                        enterTransition = {
                            fadeIn(tween(360)) +
                                slideInHorizontally(tween(360)) { it / 8 }
                        },
                        exitTransition = { fadeOut(tween(220)) },
                        popEnterTransition = {
                            fadeIn(tween(360)) +
                                slideInHorizontally(tween(360)) { -it / 8 }
                        },
                        popExitTransition = {
                            fadeOut(tween(220)) + slideOutHorizontally(tween(300)) { it / 8 }
                        },
                    ) {
                        // Search and Settings are reached through tab navigation, so they keep
                        // their saved tab state. Sources and AddSource are pushed on top of Home.
                        screen<HomeRoute> {
                            HomeScreen(
                                HomeActions(
                                    onOpenPlaylist = { sourceId, kind -> navController.navigate(BrowseRoute(sourceId, kind.name)) },
                                    onPlay = onPlay,
                                    onOpenSeries = { navController.navigate(it) },
                                    onOpenMovie = { navController.navigate(it) },
                                    onOpenSearch = { navController.navigateTopLevel(SearchRoute) },
                                    onOpenSources = { navController.navigate(SourcesRoute) },
                                    onAddSource = { navController.navigate(AddSourceRoute()) },
                                    onOpenSettings = { navController.navigateTopLevel(SettingsRoute) },
                                ),
                            )
                        }
                        // Opening a source passes only its id to BrowseRoute. Editing reuses
                        // AddSourceRoute with editId set.
                        screen<SourcesRoute> {
                            SourcesScreen(
                                onOpenSource = { navController.navigate(BrowseRoute(it)) },
                                onAddSource = { navController.navigate(AddSourceRoute()) },
                                onEditSource = { navController.navigate(AddSourceRoute(editId = it)) },
                                onBack = { navController.popBackStack() },
                            )
                        }
                        screen<AddSourceRoute> { entry ->
                            val editing = entry.toRoute<AddSourceRoute>().editId >= 0
                            AddSourceScreen(
                                onBack = { navController.popBackStack() },
                                // Saving an edit just goes back; a newly added source opens its
                                // playlist and drops the form from the back stack.
                                onCreated = { id ->
                                    if (editing) {
                                        navController.popBackStack()
                                    } else {
                                        navController.navigate(BrowseRoute(id)) {
                                            // Inclusive popUpTo removes the form itself. For
                                            // example, the stack Home, Sources, AddSource becomes
                                            // Home, Sources, Browse, so back from Browse returns
                                            // to Sources.
                                            popUpTo<AddSourceRoute> { inclusive = true }
                                        }
                                    }
                                },
                            )
                        }
                        // Receives both onPlay, which loads the item and may navigate, and
                        // onOpenPlayer, which only navigates. This lets the screen expand an item
                        // already playing in place.
                        screen<BrowseRoute> {
                            BrowseScreen(
                                onBack = { navController.popBackStack() },
                                onPlay = onPlay,
                                onOpenSeries = { navController.navigate(it) },
                                onOpenMovie = { navController.navigate(it) },
                                onOpenPlayer = OpenPlayerAction(onPlayer, navController),
                                // Passed so playback shares the one player session.
                                playerViewModel = playerViewModel,
                            )
                        }
                        // Detail screens navigate nowhere themselves except back; playback goes
                        // through the shared onPlay.
                        screen<SeriesRoute> {
                            SeriesDetailScreen(onBack = { navController.popBackStack() }, onPlay = onPlay)
                        }
                        screen<MovieRoute> {
                            MovieDetailScreen(onBack = { navController.popBackStack() }, onPlay = onPlay)
                        }
                        // Favorites, History and Search are tab destinations. The detail screens
                        // they open are pushed within the current tab's stack.
                        screen<FavoritesRoute> {
                            FavoritesScreen(
                                onPlay = onPlay,
                                onOpenSeries = { navController.navigate(it) },
                                onOpenMovie = { navController.navigate(it) },
                            )
                        }
                        screen<HistoryRoute> { HistoryScreen(onPlay = onPlay) }
                        screen<SearchRoute> {
                            SearchScreen(
                                onPlay = onPlay,
                                onOpenSeries = { navController.navigate(it) },
                                onOpenMovie = { navController.navigate(it) },
                            )
                        }
                        // Settings pushes the source editor and the source list on top of its tab
                        // rather than switching tabs.
                        screen<SettingsRoute> {
                            SettingsScreen(
                                onEditSource = { navController.navigate(AddSourceRoute(editId = it)) },
                                onAddSource = { navController.navigate(AddSourceRoute()) },
                                onOpenSources = { navController.navigate(SourcesRoute) },
                            )
                        }
                        screen<PlayerRoute> {
                            PlayerScreen(
                                onBack = {
                                    // Only pop when the player is actually on top, checked against the
                                    // live nav state at event time so a late or duplicate back doesn't
                                    // pop another screen.
                                    if (navController.currentDestination?.hasRoute<PlayerRoute>() == true) {
                                        navController.popBackStack()
                                    }
                                },
                                viewModel = playerViewModel,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Opens the fullscreen player unless it is already showing. */
internal fun NavHostController.openPlayer(onPlayer: Boolean) {
    // launchSingleTop is a second guard: even if onPlayer is stale, a PlayerRoute already on top
    // is reused rather than stacked again.
    if (!onPlayer) navigate(PlayerRoute) { launchSingleTop = true }
}

/**
 * Top-level tab navigation: pops back to the graph's start destination, saving and restoring
 * each tab's state, without stacking a duplicate of the current tab.
 */
private fun NavHostController.navigateTopLevel(route: Any) {
    // For example, with Home, Browse, Movie on the stack, tapping Search pops back to Home and
    // saves the Browse and Movie entries. Tapping Home later restores them through restoreState.
    navigate(route) {
        // Not inclusive, so the start destination stays at the bottom of the stack and back from
        // any tab returns there.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * Reified T lets composable<T> register the route type. content is noinline because it is captured
 * in a lambda and passed on rather than called directly.
 */
internal inline fun <reified T : Any> NavGraphBuilder.screen(
    noinline content: @Composable (NavBackStackEntry) -> Unit,
) {
    // Passes the AnimatedContentScope receiver (this) together with the entry to
    // NavAnimatedScopeContent, then composes the result.
    composable<T> { backStackEntry -> NavAnimatedScopeContent(content)(this, backStackEntry) }
}

/**
 * hierarchy walks from the destination up through its parent graphs, so a tab matches whether it
 * is the destination or an enclosing graph. A null destination gives false. On BrowseRoute no tab
 * matches, because Browse is not in TOP_LEVEL.
 */
private fun NavDestination?.isTopLevel(route: Any): Boolean = this?.hierarchy?.any { destination ->
    destination.hasRoute(route::class)
} == true
