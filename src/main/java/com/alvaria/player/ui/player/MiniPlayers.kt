package com.alvaria.player.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Mini-lecteur : bouton Stop avec la teinte par défaut. */
private val stopIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Arrêter")
}

/** Contrôles du mini-player, en blanc. */
internal val previousIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.SkipPrevious, "Chaîne précédente", tint = Color.White)
}

/**
 * Top-level values are built once, so every recomposition gets the same lambda instance.
 */
internal val nextIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.SkipNext, "Chaîne suivante", tint = Color.White)
}

internal val fullscreenIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Fullscreen, "Plein écran", tint = Color.White)
}

/**
 * Same icon and description as stopIcon, differing only by tint; keep both labels matching.
 */
internal val stopWhiteIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, "Arrêter", tint = Color.White)
}
