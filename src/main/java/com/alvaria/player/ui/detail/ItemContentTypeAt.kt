/*
 * Adapts an item-based content-type function into one looked up by list index.
 */
package com.alvaria.player.ui.detail

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
