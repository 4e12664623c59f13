package com.alvaria.player.ui.player

/** Callbacks des commandes du lecteur. */
internal class PlayerActions(
    val onBack: () -> Unit,
    val onTogglePlay: () -> Unit,
    val onNext: () -> Unit,
    val onPrevious: () -> Unit,
    val onSeekBy: (Long) -> Unit,
    val onSeekTo: (Long) -> Unit,
    val onRetry: () -> Unit,
    val onAspect: () -> Unit,
    val onFavorite: () -> Unit,
    val onPip: () -> Unit,
    val onAudio: () -> Unit,
    val onSubtitles: () -> Unit,
    val pipSupported: Boolean,
)
