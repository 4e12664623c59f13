package com.alvaria.player.ui.detail

/**
 * Gives every item a null key, leaving lazy lists to key by position.
 */
private object NullItemKey : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
