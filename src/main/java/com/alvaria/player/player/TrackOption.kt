package com.alvaria.player.player

import androidx.media3.common.Tracks

/** Una opción seleccionable (una pista) para el menú de audio/subtítulos. */
data class TrackOption(
    /** TRACK_TYPE_AUDIO / TRACK_TYPE_TEXT / TRACK_TYPE_VIDEO. */
    val type: Int,
    val group: Tracks.Group,
    val trackIndex: Int,
    val label: String,
    val selected: Boolean,
)
