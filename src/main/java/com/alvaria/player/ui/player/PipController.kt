package com.alvaria.player.ui.player

/** Pont vers le contrôle PiP. */
interface PipController {
    val isSupported: Boolean
    /** Indique si le lecteur plein écran est affiché. */
    fun setPlayerScreenVisible(visible: Boolean)
    /**
     * Callers should check isSupported first; this interface does not guard the call.
     */
    fun enter()
}
