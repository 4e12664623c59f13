package com.alvaria.player.ui.browse

import com.alvaria.player.data.model.ContentKind

/**
 * SERIES and SERIES_EPISODE share one tab. The when has no else branch, so each new ContentKind
 * needs its own entry.
 */
fun ContentKind.tabLabel() = when (this) {
    ContentKind.LIVE -> "Direct"
    ContentKind.MOVIE -> "Films"
    ContentKind.SERIES, ContentKind.SERIES_EPISODE -> "Séries"
}
