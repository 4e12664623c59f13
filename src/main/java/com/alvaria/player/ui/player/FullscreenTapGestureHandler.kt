/*
 * Turns taps on the fullscreen player into seeks and control toggling. A double tap seeks only
 * when live is false, and the side of the tap picks the direction. Every single tap flips
 * controlsVisible and increments interaction, so observers see a fresh count.
 */
package com.alvaria.player.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Double-tap seek ±10 s (VOD only), single-tap toggles the controls. */
internal class FullscreenTapGestureHandler(
    private val live: State<Boolean>,
    private val currentActions: State<PlayerActions>,
    private val controlsVisible: MutableState<Boolean>,
    private val interaction: MutableIntState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = { offset: Offset ->
                if (!live.value) {
                    // The left half seeks back 10,000 ms and the right half forward, so on a 1000
                    // px area a tap at x=400 goes back.
                    val delta = if (offset.x < size.width / 2) -10_000L else 10_000L
                    currentActions.value.onSeekBy(delta)
                }
            },
            onTap = {
                controlsVisible.value = !controlsVisible.value
                interaction.intValue++
            },
        )
    }
}
