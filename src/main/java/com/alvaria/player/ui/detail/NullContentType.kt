package com.alvaria.player.ui.detail

/**
 * Gives every item a null content type, so all items share one type.
 */
private object NullContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
