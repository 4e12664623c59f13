/*
 * Undoes the fullscreen window changes when its effect leaves composition by showing the system
 * bars again and clearing any brightness override.
 */
package com.alvaria.player.ui.player

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Disposer for immersive-mode DisposableEffect — restores system bars and brightness. */
class ImmersiveModeRestoreDisposable(
    private val controller: WindowInsetsControllerCompat,
    private val window: Window,
) : DisposableEffectResult {
    override fun dispose() {
        controller.show(WindowInsetsCompat.Type.systemBars())
        val attrs = window.attributes
        // Clearing the override hands brightness back to the system setting, which drops what
        // setBrightness applied.
        attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = attrs
    }
}
