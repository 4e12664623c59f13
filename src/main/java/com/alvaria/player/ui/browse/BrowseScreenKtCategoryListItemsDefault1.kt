package com.alvaria.player.ui.browse

/**
 * Maps every argument to null, whatever its type or value.
 */
object BrowseScreenKtCategoryListItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
