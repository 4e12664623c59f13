/*
 * Maps any argument, null included, to null; the Nothing? return type allows no other result.
 */
package com.alvaria.player.ui.browse

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
