/*
 * A serializable singleton with no fields, usable as a route key.
 */
package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
object SourcesRoute
