/*
 * Groups the browse screen's event callbacks into one holder so they can be passed around as a
 * single value.
 */
package com.alvaria.player.ui.browse

import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.model.ContentKind

class BrowseActions(
    val onBack: () -> Unit,
    val onSelectKind: (ContentKind) -> Unit,
    val onSelectCategory: (Long?) -> Unit,
    val onBackToCategories: () -> Unit,
    val onQuery: (String) -> Unit,
    val onToggleFavorite: (ChannelEntity) -> Unit,
    val onOpen: (ChannelEntity) -> Unit,
)
