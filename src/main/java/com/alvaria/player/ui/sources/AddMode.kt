/*
 * Lists the three ways to add a source, each with its on-screen label.
 */
package com.alvaria.player.ui.sources

enum class AddMode(val label: String) { URL("URL M3U"), FILE("Fichier"), XTREAM("Xtream Codes") }
