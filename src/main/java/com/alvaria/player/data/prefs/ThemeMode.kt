package com.alvaria.player.data.prefs

/** Thème de couleur : suivre le système, clair ou sombre. */
enum class ThemeMode(val label: String) {
    /**
     * Labels are display text; DARK, not SYSTEM, is the AppSettings default.
     */
    SYSTEM("Système"),
    LIGHT("Clair"),
    DARK("Sombre"),
}
