/*
 * Holds a view model and source, and asks the view model to refresh that source's id.
 */
package com.alvaria.player.ui.sources

import com.alvaria.player.data.db.SourceEntity

internal class RefreshSourceAction(
    private val viewModel: SourcesViewModel,
    private val source: SourceEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh(source.id)
    }
}
