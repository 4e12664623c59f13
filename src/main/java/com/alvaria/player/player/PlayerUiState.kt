package com.alvaria.player.player

import androidx.media3.common.VideoSize
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.prefs.AspectMode

/** État de lecture exposé par [PlayerManager]. */
data class PlayerUiState(
    val item: PlayableItem? = null,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val error: String? = null,
    val errorDetail: String? = null,
    val reconnectAttempt: Int = 0,
    val aspectMode: AspectMode = AspectMode.FIT,
    val videoSize: VideoSize = VideoSize.UNKNOWN,
    val audioTracks: List<TrackOption> = emptyList(),
    val subtitleTracks: List<TrackOption> = emptyList(),
    val subtitleSelected: Boolean = false,
)
