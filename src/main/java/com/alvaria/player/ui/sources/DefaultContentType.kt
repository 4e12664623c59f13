package com.alvaria.player.ui.sources

// Default content type for list items: none.
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every input, including null, so all items share one type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
