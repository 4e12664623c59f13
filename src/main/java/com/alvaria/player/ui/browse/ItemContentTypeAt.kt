/*
 * Adapts a per-item content-type function into a lookup by index over a fixed list.
 */
package com.alvaria.player.ui.browse

class ItemContentTypeAt<T>(private val contentType: Function1<T, Any?>, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
