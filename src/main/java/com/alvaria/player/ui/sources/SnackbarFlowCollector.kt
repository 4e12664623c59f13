/*
 * Shows each emitted string as a snackbar; showSnackbar suspends until dismissal, so later
 * messages wait their turn.
 */
package com.alvaria.player.ui.sources

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarFlowCollector(
    private val snackbar: SnackbarHostState,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        snackbar.showSnackbar(value)
    }
}
