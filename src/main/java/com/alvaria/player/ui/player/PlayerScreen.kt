/*
 * Fullscreen player screen drawn as stacked layers over the video: buffering spinner, gesture
 * indicator, zap hint, auto-hiding controls and error panel. It collects four view model flows and
 * polls position, duration and seekability every 500 ms. Commands are packed into PlayerActions
 * and reached through rememberUpdatedState by tap and drag handlers created once. Effects hide the
 * system bars and report the screen to the PiP controller, and their disposables run when the
 * screen leaves. A track dialog opens over everything when trackMenu is set.
 */
package com.alvaria.player.ui.player

import android.media.AudioManager
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.C
import com.alvaria.player.ui.adaptive.LocalLayoutInfo
import com.alvaria.player.ui.components.formatDuration
import kotlin.math.abs
import kotlinx.coroutines.delay

/** Libellés des boutons du lecteur. */
private val retryLabel: @Composable RowScope.() -> Unit = { Text("Réessayer") }
/**
 * Shared by the error panel's close button and the track dialog's confirm button.
 */
private val closeLabel: @Composable RowScope.() -> Unit = { Text("Fermer") }

@Composable
fun PlayerScreen(onBack: () -> Unit, viewModel: PlayerViewModel) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val player by viewModel.player.collectAsStateWithLifecycle()
    val nowNext by viewModel.nowNext.collectAsStateWithLifecycle()
    val isFavorite by viewModel.isFavorite.collectAsStateWithLifecycle()
    val inPip = LocalLayoutInfo.current.isInPictureInPicture
    val pip = LocalPipController.current
    val activity = LocalActivity.current
    val audio = LocalContext.current.getSystemService(AudioManager::class.java)
    // Controls start visible. The effect at 317 hides them again while playback runs.
    val controlsVisible = remember { mutableStateOf(true) }
    // Handed to the tap handler. Any change of this counter restarts the hide timer at 317.
    val interaction = remember { mutableIntStateOf(0) }
    // Written by the drag handler. The sign picks the side and icon, the magnitude gives opacity,
    // and 0 hides the hint.
    val zapHint = remember { mutableFloatStateOf(0f) }
    // Icon and level of the brightness or volume badge. It is cleared one second after each new
    // value.
    val indicator = remember { mutableStateOf<Pair<ImageVector, Float>?>(null) }
    // Track type (audio or text) of the open dialog, or null when no dialog is shown.
    var trackMenu by remember { mutableStateOf<Int?>(null) }
    // Slider value while the user drags, otherwise null so the polled position is shown.
    var scrub by remember { mutableStateOf<Float?>(null) }
    // Keyed on viewModel, so a new view model restarts the loop. The loop is cancelled when the
    // screen leaves composition. Example: position 61000, duration 3600000 and seekable give a
    // 01:01 thumb position on a one-hour bar.
    val progress by produceState(Progress(0L, 0L, false), viewModel) {
        while (true) {
            value = Progress(viewModel.position(), viewModel.duration(), viewModel.isSeekable())
            delay(500)
        }
    }
    // Rebuilt on every recomposition. onAudio and onSubtitles only open the dialog by setting
    // trackMenu. With no PiP controller, pipSupported is false and onPip does nothing.
    val actions = PlayerActions(
        onBack = onBack,
        onTogglePlay = viewModel::togglePlayPause,
        onNext = viewModel::next,
        onPrevious = viewModel::previous,
        onSeekBy = viewModel::seekBy,
        onSeekTo = viewModel::seekTo,
        onRetry = viewModel::retry,
        onAspect = viewModel::cycleAspect,
        onFavorite = viewModel::toggleFavorite,
        onPip = { pip?.enter() },
        onAudio = { trackMenu = C.TRACK_TYPE_AUDIO },
        onSubtitles = { trackMenu = C.TRACK_TYPE_TEXT },
        pipSupported = pip?.isSupported == true,
    )
    // The handlers below are remembered without keys. Reading these holders lets them see the
    // latest actions and live flag instead of the first composition's values.
    val currentActions = rememberUpdatedState(actions)
    val live = rememberUpdatedState(state.item?.isLive == true)
    // pointerInput(Unit, …) keeps the same handler across recompositions. activity and audio are
    // captured once when the drag handler is created.
    val tapHandler = remember { FullscreenTapGestureHandler(live, currentActions, controlsVisible, interaction) }
    val dragHandler = remember { FullscreenDragGestureHandler(activity, audio, currentActions, zapHint, live, indicator) }

    // Keyed on activity. System bars are hidden and a swipe shows them only transiently. The
    // controller and window go to ImmersiveModeRestoreDisposable, whose dispose runs when the
    // screen leaves or the activity changes.
    DisposableEffect(activity) {
        // Without an activity there is no window to change, so a no-op disposable is returned.
        val window = activity?.window ?: return@DisposableEffect ImmersiveModeNoOpDisposable()
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
        ImmersiveModeRestoreDisposable(controller, window)
    }
    // Reports the screen as visible on entry. PlayerScreenPipDisposable receives the same
    // controller, possibly null, for the exit.
    DisposableEffect(pip) {
        pip?.setPlayerScreenVisible(true)
        PlayerScreenPipDisposable(pip)
    }
    // Any change of visibility, interaction or playing state cancels and restarts this wait.
    // Controls stay up while paused. Example: shown at 0 s, a counter bump at 3 s moves the hide
    // to 7 s.
    LaunchedEffect(controlsVisible.value, interaction.intValue, state.isPlaying) {
        if (controlsVisible.value && state.isPlaying) {
            delay(4_000)
            controlsVisible.value = false
        }
    }
    // A new indicator value cancels the pending clear, so repeated drags keep the badge up. It
    // disappears one second after the last change.
    LaunchedEffect(indicator.value) {
        if (indicator.value != null) {
            delay(1_000)
            indicator.value = null
        }
    }

    // Children are drawn in order, so later layers (controls, error) sit on top of earlier ones.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // In picture-in-picture no gesture handlers are attached, so taps and drags reach nothing.
        VideoSurface(
            player = player,
            aspectMode = state.aspectMode,
            keepScreenOn = state.isPlaying,
            modifier = if (inPip) Modifier.fillMaxSize() else Modifier.fillMaxSize()
                .pointerInput(Unit, tapHandler)
                .pointerInput(Unit, dragHandler),
        )
        if (state.isBuffering && state.error == null) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = Color.White)
                // The attempt counter is shown only after the first reconnect. A plain buffer
                // shows just the spinner.
                if (state.reconnectAttempt > 0) {
                    Text("Reconnexion… (tentative ${state.reconnectAttempt})", color = Color.White, modifier = Modifier.padding(top = 12.dp))
                }
            }
        }
        // level is passed as the bar's progress, a fraction of its full width.
        indicator.value?.let { (icon, level) ->
            Row(
                Modifier.align(Alignment.TopCenter).padding(top = 48.dp)
                    .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(50)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(icon, null, tint = Color.White)
                LinearProgressIndicator(progress = { level }, modifier = Modifier.width(120.dp).padding(start = 8.dp))
            }
        }
        // Negative hints show the next icon on the right, positive hints the previous icon on the
        // left. Opacity is abs(hint) with a floor of 0.2: −0.1 gives 0.2, while −0.7 gives 0.7.
        val hint = zapHint.floatValue
        if (hint != 0f) {
            Box(Modifier.align(if (hint < 0f) Alignment.CenterEnd else Alignment.CenterStart).padding(32.dp).alpha(abs(hint).coerceAtLeast(0.2f))) {
                if (hint < 0f) nextIcon() else previousIcon()
            }
        }
        // Hidden in PiP and while an error is shown; the error panel below replaces them.
        if (controlsVisible.value && !inPip && state.error == null) {
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).windowInsetsPadding(WindowInsets.safeDrawing)) {
                Row(Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = actions.onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = Color.White) }
                    Column(Modifier.weight(1f)) {
                        Text(state.item?.title.orEmpty(), color = Color.White, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        state.item?.subtitle?.let { Text(it, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall, maxLines = 1) }
                    }
                    IconButton(onClick = actions.onFavorite) {
                        Icon(
                            if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            if (isFavorite) "Retirer des favoris" else "Ajouter aux favoris",
                            tint = Color.White,
                        )
                    }
                    // A single audio track leaves nothing to choose, so the button needs at least
                    // two. Subtitles need only one, since the dialog adds an off row.
                    if (state.audioTracks.size > 1) {
                        IconButton(onClick = actions.onAudio) { Icon(Icons.Filled.Audiotrack, "Pistes audio", tint = Color.White) }
                    }
                    if (state.subtitleTracks.isNotEmpty()) {
                        IconButton(onClick = actions.onSubtitles) { Icon(Icons.Filled.Subtitles, "Sous-titres", tint = Color.White) }
                    }
                    IconButton(onClick = actions.onAspect) { Icon(Icons.Filled.AspectRatio, "Format : ${state.aspectMode.label}", tint = Color.White) }
                    if (actions.pipSupported) {
                        IconButton(onClick = actions.onPip) { Icon(Icons.Filled.PictureInPictureAlt, "Image dans l'image", tint = Color.White) }
                    }
                }
                // Previous and next appear only for live items. The ±10 s seek buttons appear only
                // when the stream is seekable.
                Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (live.value) IconButton(onClick = actions.onPrevious, content = previousIcon)
                    if (progress.seekable) {
                        IconButton(onClick = { actions.onSeekBy(-10_000L) }) { Icon(Icons.Filled.Replay10, "Reculer de 10 s", tint = Color.White) }
                    }
                    IconButton(onClick = actions.onTogglePlay, modifier = Modifier.size(72.dp)) {
                        Icon(
                            if (state.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            if (state.isPlaying) "Pause" else "Lecture",
                            tint = Color.White,
                            modifier = Modifier.size(48.dp),
                        )
                    }
                    if (progress.seekable) {
                        IconButton(onClick = { actions.onSeekBy(10_000L) }) { Icon(Icons.Filled.Forward10, "Avancer de 10 s", tint = Color.White) }
                    }
                    if (live.value) IconButton(onClick = actions.onNext, content = nextIcon)
                }
                Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(16.dp)) {
                    // The now/next lines are live-only and come from the nowNext flow.
                    if (live.value) {
                        nowNext.now?.let { Text(it.title, color = Color.White, style = MaterialTheme.typography.titleSmall) }
                        nowNext.next?.let { Text("À suivre : ${it.title}", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall) }
                    }
                    // A zero duration would give an empty 0f..0f slider range, so the bar is
                    // skipped until a positive duration is known.
                    if (progress.seekable && progress.duration > 0) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // While dragging, the label follows the thumb instead of the polled
                            // position.
                            Text(formatDuration(scrub?.toLong() ?: progress.position), color = Color.White, style = MaterialTheme.typography.labelMedium)
                            // scrub overrides the polled value so the 500 ms refresh does not pull
                            // the thumb back mid-drag. One seekTo is sent on release and scrub is
                            // cleared. Example: release at 90000f seeks to 90000.
                            Slider(
                                value = scrub ?: progress.position.toFloat(),
                                onValueChange = { scrub = it },
                                onValueChangeFinished = {
                                    scrub?.let { actions.onSeekTo(it.toLong()) }
                                    scrub = null
                                },
                                valueRange = 0f..progress.duration.toFloat(),
                                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                            )
                            Text(formatDuration(progress.duration), color = Color.White, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }
        }
        // Drawn last, so it sits above the video and spinner. The retry and close buttons are
        // hidden in PiP.
        state.error?.let { error ->
            Column(
                Modifier.align(Alignment.Center).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(error, color = Color.White, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
                state.errorDetail?.let {
                    Text(it, color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
                if (!inPip) {
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Button(onClick = actions.onRetry, content = retryLabel)
                        OutlinedButton(onClick = actions.onBack, content = closeLabel)
                    }
                }
            }
        }
    }

    // Outside the Box, so the dialog opens over every layer. The menu kind comes from the stored
    // track type.
    trackMenu?.let { type ->
        val audioMenu = type == C.TRACK_TYPE_AUDIO
        AlertDialog(
            onDismissRequest = { trackMenu = null },
            confirmButton = { TextButton(onClick = { trackMenu = null }, content = closeLabel) },
            title = { Text(if (audioMenu) "Pistes audio" else "Sous-titres") },
            text = {
                Column {
                    if (!audioMenu) {
                        // The off row is subtitle-only. It shows as selected when no subtitle
                        // track is active.
                        TrackRow("Désactivés", !state.subtitleSelected) {
                            viewModel.disableSubtitles()
                            trackMenu = null
                        }
                    }
                    (if (audioMenu) state.audioTracks else state.subtitleTracks).forEach { option ->
                        TrackRow(option.label, option.selected) {
                            // Each choice closes the dialog right after asking the view model to
                            // select the track.
                            viewModel.selectTrack(option)
                            trackMenu = null
                        }
                    }
                }
            },
        )
    }
}

/**
 * The whole row takes the click. The radio button has a null onClick, so it only shows the
 * selection state.
 */
@Composable
private fun TrackRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 8.dp))
    }
}
