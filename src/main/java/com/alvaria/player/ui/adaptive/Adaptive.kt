package com.alvaria.player.ui.adaptive

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal para acceder a la información de layout actual.
 * LayoutInfo es inocuo cuando no se proporciona un valor.
 */
val LocalLayoutInfo = staticCompositionLocalOf { LayoutInfo() }
