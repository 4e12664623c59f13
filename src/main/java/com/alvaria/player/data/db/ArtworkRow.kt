package com.alvaria.player.data.db

import com.alvaria.player.data.model.ContentKind

/** A slim projection of a channel row carrying only its artwork fields. */
data class ArtworkRow(
    val kind: ContentKind,
    val streamKey: String,
    val logoUrl: String?,
    val backdropUrl: String?,
)
