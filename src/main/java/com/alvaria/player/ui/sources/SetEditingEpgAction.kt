/*
 * Records its captured source in the shared EPG-editing state when invoked, so readers of that
 * state see which source was picked.
 */
package com.alvaria.player.ui.sources

import androidx.compose.runtime.MutableState
import com.alvaria.player.data.db.SourceEntity

internal class SetEditingEpgAction(
    private val source: SourceEntity,
    private val editingEpg: MutableState<SourceEntity?>,
) : () -> Unit {
    override fun invoke() {
        editingEpg.value = source
    }
}
