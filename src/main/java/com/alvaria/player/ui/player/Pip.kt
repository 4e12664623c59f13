package com.alvaria.player.ui.player

import androidx.compose.runtime.staticCompositionLocalOf

/** `null` par défaut, tant qu'aucun contrôleur n'est fourni. */
val LocalPipController = staticCompositionLocalOf<PipController?> { null }
