package com.alvaria.player.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.alvaria.player.data.prefs.AspectMode

/**
 * Renders the player video.
 *
 * The view is only rebound when the given [Player] changes. Fixed aspect
 * ratios are applied Compose-side on the view's modifier inside a black Box.
 */
@Composable
fun VideoSurface(
    player: Player?,
    aspectMode: AspectMode,
    keepScreenOn: Boolean,
    modifier: Modifier = Modifier,
) {
    // Width over height for the fixed modes, e.g. 16/9 ≈ 1.78; null makes the view fill the whole
    // Box instead.
    val ratio = when (aspectMode) {
        AspectMode.RATIO_16_9 -> 16f / 9f
        AspectMode.RATIO_4_3 -> 4f / 3f
        else -> null
    }
    // Centering keeps the ratio-sized view in the middle, with black bars around it.
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        AndroidView(
            modifier = if (ratio != null) Modifier.aspectRatio(ratio) else Modifier.fillMaxSize(),
            factory = { ctx ->
                PlayerView(ctx).apply {
                    // The view shows video only, with no built-in controls and no buffering
                    // spinner.
                    useController = false
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    // Keep the previous frame on screen across content resets instead of
                    // flashing black between videos.
                    setKeepContentOnPlayerReset(true)
                    // Match the surrounding black so any unpainted edge is invisible.
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    setBackgroundColor(android.graphics.Color.BLACK)
                }
            },
            update = { view ->
                if (view.player !== player) view.player = player
                view.resizeMode = when (aspectMode) {
                    AspectMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    // The fixed ratios are already set by the aspectRatio modifier, so the video
                    // is stretched to fill that view rather than letterboxed again.
                    AspectMode.STRETCH,
                    AspectMode.RATIO_16_9,
                    AspectMode.RATIO_4_3 -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    // FILL: scale and crop to fill the view.
                    AspectMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                }
                view.keepScreenOn = keepScreenOn
            },
            onRelease = { view -> view.player = null },
        )
    }
}
