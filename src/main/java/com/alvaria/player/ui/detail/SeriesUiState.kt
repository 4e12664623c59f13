/*
 * Series detail state is exactly one of three cases: loading, loaded series info, or an error
 * message.
 */
package com.alvaria.player.ui.detail

import com.alvaria.player.data.xtream.XtreamSeriesInfo

sealed interface SeriesUiState {
    data object Loading : SeriesUiState
    data class Loaded(val info: XtreamSeriesInfo) : SeriesUiState
    data class Error(val message: String) : SeriesUiState
}
