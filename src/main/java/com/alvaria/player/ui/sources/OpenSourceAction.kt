/*
 * Binds a source to the open callback so invoking it passes that source's id.
 */
package com.alvaria.player.ui.sources

import com.alvaria.player.data.db.SourceEntity

internal class OpenSourceAction(
    private val onOpenSource: (Long) -> Unit,
    private val source: SourceEntity,
) : () -> Unit {
    override fun invoke() {
        onOpenSource(source.id)
    }
}
