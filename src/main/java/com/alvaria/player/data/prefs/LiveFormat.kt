package com.alvaria.player.data.prefs

/** Format de flux live. */
enum class LiveFormat(val label: String, val extension: String) {
    /**
     * extension is the bare suffix without a dot; TS is the AppSettings default.
     */
    TS("MPEG-TS (.ts)", "ts"),
    HLS("HLS (.m3u8)", "m3u8"),
}
