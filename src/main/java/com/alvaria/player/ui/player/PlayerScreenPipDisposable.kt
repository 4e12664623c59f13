package com.alvaria.player.ui.player

import androidx.compose.runtime.DisposableEffectResult

/** Disposer for [PlayerScreen]'s PiP DisposableEffect — marks the player screen as no longer visible. */
class PlayerScreenPipDisposable(
    private val pip: PipController?,
) : DisposableEffectResult {
    override fun dispose() {
        // With no controller there is no visibility flag to clear.
        pip?.setPlayerScreenVisible(false)
    }
}
