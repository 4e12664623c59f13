/*
 * Serializable route with a required source id, stream key and title; poster defaults to null and
 * origin to an empty string.
 */
package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data class MovieRoute(val sourceId: Long, val streamKey: String, val title: String, val poster: String? = null, val origin: String = "")
