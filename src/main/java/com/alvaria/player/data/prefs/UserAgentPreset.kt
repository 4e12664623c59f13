package com.alvaria.player.data.prefs

/** A named user agent offered in the settings. */
data class UserAgentPreset(val label: String, val value: String)
