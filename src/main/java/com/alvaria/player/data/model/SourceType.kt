/*
 * Lists how a source is supplied: an M3U URL, an M3U file, or Xtream.
 */
package com.alvaria.player.data.model

enum class SourceType {
    M3U_URL,
    M3U_FILE,
    XTREAM,
}
