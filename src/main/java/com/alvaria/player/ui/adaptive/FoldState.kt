package com.alvaria.player.ui.adaptive

import android.graphics.Rect
import androidx.window.layout.DisplayFeature
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowLayoutInfo

/**
 * Posición de una [DisplayFeature] (pliegue / bisagra)
 * como indica WindowManager.
 */
data class FoldState(
    /** true → el pliegue es una bisagra horizontal con el dispositivo medio abierto (postura mesa). */
    val isTabletop: Boolean = false,
    /** true → el pliegue es una bisagra vertical, tipo libro. */
    val isBook: Boolean = false,
    /** true → el pliegue separa dos pantallas físicas. */
    val isSeparating: Boolean = false,
    /** Rectángulo de la bisagra/pliegue en píxeles de la ventana, o null si no hay pliegue. */
    val hingeBounds: Rect? = null,
) {
    companion object {
        fun from(info: WindowLayoutInfo): FoldState {
            // Only the first FoldingFeature is read; without one, every flag is false and
            // hingeBounds stays null.
            val fold = info.displayFeatures
                .filterIsInstance<FoldingFeature>()
                .firstOrNull() ?: return FoldState()

            val halfOpened = fold.state == FoldingFeature.State.HALF_OPENED
            val isHorizontal = fold.orientation == FoldingFeature.Orientation.HORIZONTAL

            // isBook holds for any vertical fold, flat or half-opened; only isTabletop also
            // requires HALF_OPENED.
            return FoldState(
                isTabletop = halfOpened && isHorizontal,
                isBook = !isHorizontal,
                isSeparating = fold.isSeparating,
                hingeBounds = Rect(
                    fold.bounds.left,
                    fold.bounds.top,
                    fold.bounds.right,
                    fold.bounds.bottom,
                ),
            )
        }
    }
}
