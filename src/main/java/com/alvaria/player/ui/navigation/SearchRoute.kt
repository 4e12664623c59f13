/*
 * Serializable object route with no arguments, so it passes no data along.
 */
package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

@Serializable object SearchRoute
