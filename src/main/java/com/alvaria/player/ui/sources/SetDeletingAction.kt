/*
 * Records its captured source in the shared deleting state when invoked, so readers of that state
 * see which source was picked.
 */
package com.alvaria.player.ui.sources

import androidx.compose.runtime.MutableState
import com.alvaria.player.data.db.SourceEntity

internal class SetDeletingAction(
    private val source: SourceEntity,
    private val deleting: MutableState<SourceEntity?>,
) : () -> Unit {
    override fun invoke() {
        deleting.value = source
    }
}
