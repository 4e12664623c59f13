/*
 * Supplies the pause-or-dispose callback for a resume/pause lifecycle effect; it does nothing, so
 * pausing or leaving composition undoes no work.
 */
package com.alvaria.player.ui.settings

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class NotificationLineOnPauseOrDispose(private val scope: LifecycleResumePauseEffectScope) :
    LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to undo on pause or dispose.
    }
}
