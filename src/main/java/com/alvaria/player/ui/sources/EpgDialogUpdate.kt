package com.alvaria.player.ui.sources

import androidx.compose.runtime.MutableState
import com.alvaria.player.data.db.SourceEntity
import kotlinx.coroutines.CoroutineScope

// Saves the EPG settings entered in the dialog and triggers a refresh.
internal class EpgDialogUpdate(
    private val viewModel: SourcesViewModel,
    private val source: SourceEntity,
    private val url: MutableState<String>,
    private val enabled: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Reads url and enabled when invoked, so the dialog's latest values are saved, not those from
     * construction.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.updateEpg(source.id, url.value, enabled.value, true)
    }
}
