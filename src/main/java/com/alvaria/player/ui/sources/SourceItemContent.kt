/*
 * Draws one source row by taking the item at an index, reading its progress text and EPG-loading
 * flag from shared state, and handing SourceCard action objects bound to that source. Open, edit
 * and refresh go outward through callbacks or the view model, while rename, EPG edit and delete
 * only record the source in mutable state.
 */
package com.alvaria.player.ui.sources

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.ui.design.appear

class SourceItemContent(
    private val items: List<SourceEntity>,
    private val onOpenSource: (Long) -> Unit,
    private val viewModel: SourcesViewModel,
    private val onEditSource: (Long) -> Unit,
    private val progress: State<Map<Long, String>>,
    private val epgLoading: State<Set<Long>>,
    private val renaming: MutableState<SourceEntity?>,
    private val editingEpg: MutableState<SourceEntity?>,
    private val deleting: MutableState<SourceEntity?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Reading progress.value and epgLoading.value here makes the row recompose when they
        // change; a source with no progress entry passes null.
        val source = items[index]
        // Callbacks are remembered so the card is not recomposed needlessly.
        SourceCard(
            source,
            progress.value[source.id],
            source.id in epgLoading.value,
            remember(onOpenSource, source) { OpenSourceAction(onOpenSource, source) },
            remember(viewModel, source) { RefreshSourceAction(viewModel, source) },
            remember(onEditSource, source) { EditSourceAction(onEditSource, source) },
            remember(source) { SetRenamingAction(source, renaming) },
            remember(source) { SetEditingEpgAction(source, editingEpg) },
            remember(source) { SetDeletingAction(source, deleting) },
            Modifier.appear(0, "src-${source.id}"),
        )
    }
}
