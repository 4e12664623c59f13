/*
 * Draws the episode at a given index as a centered card, with a cover fallback and any saved
 * progress, and plays that episode on click.
 */
package com.alvaria.player.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.alvaria.player.data.db.HistoryEntity
import com.alvaria.player.data.xtream.XtreamEpisode
import com.alvaria.player.ui.design.appear
import com.alvaria.player.ui.navigation.SeriesRoute

private class SeriesEpisodeItemContent(
    private val items: List<XtreamEpisode>,
    private val backdrop: String?,
    private val route: SeriesRoute,
    private val progress: Map<String, HistoryEntity>,
    private val onPlayEpisode: (XtreamEpisode) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws instead of drawing a card.
        val episode = items[index]
        CenteredColumn {
            // Remembered per callback and episode, so the click lambda is rebuilt only when either
            // changes.
            val onPlay = remember(onPlayEpisode, episode) { { onPlayEpisode(episode) } }
            // The series backdrop wins; the route cover is used only when backdrop is null.
            val cover = backdrop ?: route.cover
            // Null when no history is stored under this episode id.
            val entity = progress[episode.id]

            EpisodeCard(
                episode = episode,
                fallback = cover,
                history = entity,
                onClick = onPlay,
                modifier = Modifier.appear(key = episode.id),
            )
        }
    }
}
