package com.alvaria.player.ui.activation

import androidx.compose.runtime.staticCompositionLocalOf

/** Vrai quand l'appareil est géré par le provisionnement (licence et playlists gérées). */
val LocalManagedMode = staticCompositionLocalOf { false }
