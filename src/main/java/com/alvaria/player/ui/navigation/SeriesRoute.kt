/*
 * Serializable route with a required source id, series id and title; cover defaults to null and
 * origin to an empty string.
 */
package com.alvaria.player.ui.navigation

import kotlinx.serialization.Serializable

@Serializable data class SeriesRoute(val sourceId: Long, val seriesId: String, val title: String, val cover: String? = null, val origin: String = "")
