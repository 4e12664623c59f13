package com.alvaria.player.ui.home

import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute

/** Navigation + play callbacks for the home screen. */
class HomeActions(
    val onOpenKind: (sourceId: Long, kind: ContentKind) -> Unit,
    val onPlay: (PlayableItem) -> Unit,
    val onOpenMovie: (MovieRoute) -> Unit,
    val onOpenSeries: (SeriesRoute) -> Unit,
    val onSearch: () -> Unit,
    val onManageSources: () -> Unit,
    val onAddSource: () -> Unit,
    val onSettings: () -> Unit,
)
