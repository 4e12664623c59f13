package com.alvaria.player.ui.player

import androidx.compose.runtime.DisposableEffectResult

/** Immersive-mode disposer that does nothing. */
class ImmersiveModeNoOpDisposable : DisposableEffectResult {
    /**
     * Leaves system bars and brightness unchanged.
     */
    override fun dispose() {}
}
