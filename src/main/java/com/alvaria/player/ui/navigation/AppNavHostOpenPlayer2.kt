package com.alvaria.player.ui.navigation

import androidx.navigation.NavHostController

/**
 * Same forwarding as AppNavHostOpenPlayer, as a separate class with identical behaviour.
 */
internal class AppNavHostOpenPlayer2(
    val onPlayerScreen: Boolean,
    val navController: NavHostController,
) : () -> Unit {
    override fun invoke() = navController.openPlayer(onPlayerScreen)
}
