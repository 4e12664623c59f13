package com.alvaria.player.ui.player

/**
 * Polled playback progress.
 */
internal data class Progress(
    val position: Long,
    val duration: Long,
    val seekable: Boolean,
)
