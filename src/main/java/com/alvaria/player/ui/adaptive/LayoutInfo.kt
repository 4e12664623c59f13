package com.alvaria.player.ui.adaptive

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowHeightSizeClass
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

/**
 * Información de layout completa de la ventana,
 * disponible para todas las pantallas a través de LocalLayoutInfo.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
data class LayoutInfo(
    /**
     * Clase de tamaño de ventana de Material3.
     * Compacta → teléfono plegado o <600dp
     * Mediana  → teléfono desplegado o tableta en retrato
     * Expandida → tableta en paisaje, pantalla grande
     */
    val windowSizeClass: WindowSizeClass? = null,

    /** Estado de pliegue / bisagra de dispositivos plegables. */
    val fold: FoldState = FoldState(),

    /** true mientras el modo imagen en imagen está activo. */
    val isInPictureInPicture: Boolean = false,
) {
    /** Ancho o alto compacto, o sin clase de tamaño: contenido de una sola columna. */
    val isCompact: Boolean
        get() = windowSizeClass == null ||
                windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact ||
                windowSizeClass.heightSizeClass == WindowHeightSizeClass.Compact

    /** Mediano o mayor: puede usar layouts de dos columnas. */
    val isTwoPane: Boolean get() = !isCompact

    /**
     * true cuando debemos usar [androidx.compose.material3.NavigationRail] en vez de
     * [androidx.compose.material3.NavigationBar]: ancho no compacto (≥ 600dp).
     * Con ancho compacto (< 600dp) o sin clase de tamaño se usa [androidx.compose.material3.NavigationBar].
     */
    val useNavigationRail: Boolean
        get() = windowSizeClass != null &&
                windowSizeClass.widthSizeClass != WindowWidthSizeClass.Compact
}
