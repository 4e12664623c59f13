/*
 * Turns a per-item key function into a key lookup by index.
 */
package com.alvaria.player.ui.browse

class ItemKeyAt<T>(private val key: Function1<T, Any>, private val items: List<T>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
