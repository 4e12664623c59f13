/*
 * Serializable singleton route with no fields, so it carries no data of its own.
 */
package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

@Serializable object PlayerRoute
