/*
 * Clears the view model's saved progress and then hands its playable item to onPlay. An instance
 * runs as a suspending block.
 */
package com.alvaria.player.ui.detail

import com.alvaria.player.data.model.PlayableItem
import kotlinx.coroutines.CoroutineScope

internal class ResetAndPlay(
    private val viewModel: MovieDetailViewModel,
    private val onPlay: (PlayableItem) -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        // Runs before playable() is read, so onPlay only receives the item after the reset.
        viewModel.resetProgress()
        onPlay(viewModel.playable())
    }
}
