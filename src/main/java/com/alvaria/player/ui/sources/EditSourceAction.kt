/*
 * Binds a source to the edit callback so invoking it passes that source's id.
 */
package com.alvaria.player.ui.sources

import com.alvaria.player.data.db.SourceEntity

internal class EditSourceAction(
    private val onEditSource: (Long) -> Unit,
    private val source: SourceEntity,
) : () -> Unit {
    override fun invoke() {
        onEditSource(source.id)
    }
}
