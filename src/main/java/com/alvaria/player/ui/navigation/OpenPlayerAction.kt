/*
 * A no-argument function object that calls navController.openPlayer with its stored onPlayerScreen
 * flag.
 */
package com.alvaria.player.ui.navigation

import androidx.navigation.NavHostController

internal class OpenPlayerAction(
    val onPlayerScreen: Boolean,
    val navController: NavHostController,
) : () -> Unit {
    override fun invoke() = navController.openPlayer(onPlayerScreen)
}
