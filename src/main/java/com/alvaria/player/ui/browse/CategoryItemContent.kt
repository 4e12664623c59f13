/*
 * Renders one category row in a lazy list: the index picks an entry from items, and that entry is
 * drawn as a card with its name and channel count.
 */
package com.alvaria.player.ui.browse

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.alvaria.player.data.db.CategoryWithCount
import com.alvaria.player.ui.design.appear

/** Content of one row in the category list: a card that selects its category when clicked. */
class CategoryItemContent(private val items: List<CategoryWithCount>, private val selectedId: Long?, private val onSelect: (Long) -> Unit) {
        @Composable
        operator fun invoke(scope: LazyItemScope, index: Int) {
            val item = items[index]
            // A null selectedId marks no card as selected; the click lambda is remembered per
            // onSelect and item, so recomposition reuses it instead of rebuilding it.
            CategoryCard(item.category.name, item.channelCount, selectedId != null && item.category.id == selectedId, false, remember(onSelect, item) {
                {
                    onSelect(item.category.id)
                }
            }, Modifier.appear(1, "cat-" + item.category.id))
        }
    }
