/*
 * Field-less serializable object, usable as an argument-free type-safe navigation route.
 */
package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
object HistoryRoute
