package com.alvaria.player.ui.browse

import com.alvaria.player.data.db.CategoryWithCount
import com.alvaria.player.data.db.EpgProgramEntity
import com.alvaria.player.data.model.ContentKind

/**
 * programs, favorites and playingKey all use the same channel key strings. By default they are
 * empty or null.
 */
data class BrowseUi(
    val sourceName: String,
    val kinds: List<ContentKind>,
    val selectedKind: ContentKind?,
    val categories: List<CategoryWithCount>,
    val selectedCategoryId: Long?,
    val showChannels: Boolean,
    val query: String,
    /** EPG courant par clé de chaîne. */
    val programs: Map<String, EpgProgramEntity> = emptyMap(),
    /** Clés de chaînes mises en favoris. */
    val favorites: Set<String> = emptySet(),
    /** Clé de la chaîne en cours de lecture. */
    val playingKey: String? = null,
)
