/*
 * Lists the four kinds of content a PlayableItem can carry in its kind field.
 */
package com.alvaria.player.data.model

enum class ContentKind {
    LIVE,
    MOVIE,
    SERIES,
    SERIES_EPISODE,
}
