package com.alvaria.player.ui.home

import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.ui.navigation.MovieRoute
import com.alvaria.player.ui.navigation.SeriesRoute

/** Navigation + play callbacks for the home screen. */
class HomeActions(
    val onOpenPlaylist: (sourceId: Long, kind: ContentKind) -> Unit,
    val onPlay: (PlayableItem) -> Unit,
    val onOpenMovie: (MovieRoute) -> Unit,
    val onOpenSeries: (SeriesRoute) -> Unit,
    val onOpenSearch: () -> Unit,
    val onOpenSources: () -> Unit,
    val onAddSource: () -> Unit,
    val onOpenSettings: () -> Unit,
)
