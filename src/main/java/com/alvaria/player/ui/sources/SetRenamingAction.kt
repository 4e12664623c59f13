/*
 * Records its captured source in the shared renaming state when invoked, so readers of that state
 * see which source was picked.
 */
package com.alvaria.player.ui.sources

import androidx.compose.runtime.MutableState
import com.alvaria.player.data.db.SourceEntity

internal class SetRenamingAction(
    private val source: SourceEntity,
    private val renaming: MutableState<SourceEntity?>,
) : () -> Unit {
    override fun invoke() {
        renaming.value = source
    }
}
