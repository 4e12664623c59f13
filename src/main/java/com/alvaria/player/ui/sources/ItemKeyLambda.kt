/*
 * Turns a per-source key function into a per-index one; an out-of-range index throws.
 */
package com.alvaria.player.ui.sources

import com.alvaria.player.data.db.SourceEntity

class ItemKeyLambda(
    private val key: (SourceEntity) -> Any,
    private val items: List<SourceEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
