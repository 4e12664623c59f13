/*
 * Holds an immutable snapshot of the app's preferences. The constructor defaults give the starting
 * values, and the companion holds the default user agent, the buffer bounds and the user-agent
 * presets.
 */
package com.alvaria.player.data.prefs

/** Instantané des préférences de l'application. */
data class AppSettings(
    val userAgent: String = DEFAULT_USER_AGENT,
    val bufferSeconds: Int = 30,
    val themeMode: ThemeMode = ThemeMode.DARK,
    val dynamicColor: Boolean = false,
    val aspectMode: AspectMode = AspectMode.FIT,
    val liveFormat: LiveFormat = LiveFormat.TS,
    /** Reconnexion automatique. */
    val autoReconnect: Boolean = true,
    /** Rafraîchir l'EPG automatiquement au lancement de l'app. */
    val refreshEpgOnStart: Boolean = true,
    /** Source affichée sur l'accueil. */
    val homeSourceId: Long? = null,
    val frenchOnly: Boolean = true,
    val languageVersion: Int = 0,
    val tmdbKeyEncrypted: String? = null,
    val provisioningUrlOverride: String? = null,
) {
    /**
     * True as soon as any encrypted key string is stored; nothing here decrypts or checks it.
     */
    val hasTmdbKey: Boolean get() = tmdbKeyEncrypted != null

    companion object {
        /**
         * Also used by the first preset, so picking that preset restores the default.
         */
        const val DEFAULT_USER_AGENT = "AlvaRiaPlayer/1.0 (Linux; Android)"
        /**
         * Bounds for bufferSeconds; the default 30 lies between them, but the constructor does not
         * clamp values.
         */
        const val MIN_BUFFER_SECONDS = 5
        const val MAX_BUFFER_SECONDS = 180

        /** Préréglages courants des lecteurs IPTV. */
        val USER_AGENT_PRESETS = listOf(
            UserAgentPreset("Par défaut", DEFAULT_USER_AGENT),
            UserAgentPreset("VLC", "VLC/3.0.21 LibVLC/3.0.21"),
            UserAgentPreset("ExoPlayer", "ExoPlayerLib/2.19.1"),
            UserAgentPreset(
                "Navigateur (Chrome Android)",
                "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0 Mobile Safari/537.36",
            ),
        )
    }
}
