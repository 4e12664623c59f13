/*
 * Two compact players, a bar and a 16:9 inline panel, drawn from the same PlayerViewModel. Each
 * collects the view model's state and player flows, shows the video through VideoSurface and sends
 * its button taps straight to view model methods or to the caller's onExpand. The icon lambdas are
 * top-level values, so every call passes the same instance. PlayerScreen reuses the internal ones.
 */
package com.alvaria.player.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** Mini-lecteur : bouton Stop avec la teinte par défaut. */
private val stopIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Arrêter")
}

/** Contrôles du mini-player, en blanc. */
internal val previousIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.SkipPrevious, "Chaîne précédente", tint = Color.White)
}

/**
 * Used by InlinePlayer and by the zap hint in PlayerScreen.
 */
internal val nextIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.SkipNext, "Chaîne suivante", tint = Color.White)
}

internal val fullscreenIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Fullscreen, "Plein écran", tint = Color.White)
}

/**
 * Same icon as stopIcon, but tinted white to show on the dark overlay.
 */
internal val stopWhiteIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Arrêter", tint = Color.White)
}

/** Barre de lecture réduite, au-dessus de la navigation. */
@Composable
fun MiniPlayerBar(viewModel: PlayerViewModel, onExpand: () -> Unit) {
    // All three flows are collected before the early return below, so a later item recomposes this
    // bar and makes it appear.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val player by viewModel.player.collectAsStateWithLifecycle()
    val nowNext by viewModel.nowNext.collectAsStateWithLifecycle()
    // With no current item the bar emits nothing, not even the Surface.
    val item = state.item ?: return
    // The whole bar calls onExpand. Taps on the IconButtons are taken by those buttons instead.
    Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth().clickable(onClick = onExpand)) {
        Row(Modifier.height(64.dp), verticalAlignment = Alignment.CenterVertically) {
            // isPlaying is passed as keepScreenOn, so the flag follows play and pause.
            VideoSurface(player, state.aspectMode, keepScreenOn = state.isPlaying, modifier = Modifier.width(112.dp).fillMaxHeight())
            // The second line takes the first non-null of the error, the current programme title,
            // and the item subtitle. For example, with no error, no programme and subtitle "News",
            // it shows "News". If all three are null, the line is left out.
            Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(item.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                (state.error ?: nowNext.now?.title ?: item.subtitle)?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            IconButton(onClick = viewModel::togglePlayPause) {
                Icon(if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (state.isPlaying) "Pause" else "Lecture")
            }
            // Stop is the only button here without a white tint; it uses stopIcon.
            IconButton(onClick = viewModel::stop, content = stopIcon)
        }
    }
}

/** Lecteur intégré au-dessus des chaînes (navigation en deux panneaux). */
@Composable
fun InlinePlayer(viewModel: PlayerViewModel, onExpand: () -> Unit) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val player by viewModel.player.collectAsStateWithLifecycle()
    // False both when there is no item and when the item is not live. It gates the previous and
    // next buttons.
    val live = state.item?.isLive == true
    // The height comes from the width at 16:9, so the panel keeps its size even with no item.
    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black)) {
        VideoSurface(player, state.aspectMode, keepScreenOn = state.isPlaying, modifier = Modifier.fillMaxSize())
        // The spinner is hidden once an error exists, so it never overlaps the error text drawn at
        // the same centre.
        if (state.isBuffering && state.error == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Color.White)
        }
        state.error?.let {
            Text(it, color = Color.White, textAlign = TextAlign.Center, modifier = Modifier.align(Alignment.Center).padding(16.dp))
        }
        Row(
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With no item the title is empty. weight(1f) pushes the buttons to the end of the
            // row.
            Text(
                state.item?.title.orEmpty(),
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(start = 12.dp),
            )
            // Channel stepping is offered only for live items. Play/pause, fullscreen and stop are
            // always shown.
            if (live) IconButton(onClick = viewModel::previous, content = previousIcon)
            IconButton(onClick = viewModel::togglePlayPause) {
                Icon(if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (state.isPlaying) "Pause" else "Lecture", tint = Color.White)
            }
            if (live) IconButton(onClick = viewModel::next, content = nextIcon)
            IconButton(onClick = onExpand, content = fullscreenIcon)
            IconButton(onClick = viewModel::stop, content = stopWhiteIcon)
        }
    }
}
