/*
 * Lists the video display modes, each with the French label shown for it.
 */
package com.alvaria.player.data.prefs

/** Format d'affichage vidéo. */
enum class AspectMode(val label: String) {
    FIT("Ajusté"),
    FILL("Rempli (recadré)"),
    STRETCH("Étiré"),
    RATIO_16_9("16:9"),
    RATIO_4_3("4:3"),
}
