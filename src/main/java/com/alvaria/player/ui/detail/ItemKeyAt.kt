/*
 * Turns an item key function into an index-based key lookup over items.
 */
package com.alvaria.player.ui.detail

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])
}
