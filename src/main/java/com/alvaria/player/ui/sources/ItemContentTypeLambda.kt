/*
 * Turns a per-source content-type function into a per-index one by reading items[index];
 * out-of-range indexes throw.
 */
package com.alvaria.player.ui.sources

import com.alvaria.player.data.db.SourceEntity

class ItemContentTypeLambda(
    private val contentType: (SourceEntity) -> Any?,
    private val items: List<SourceEntity>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
