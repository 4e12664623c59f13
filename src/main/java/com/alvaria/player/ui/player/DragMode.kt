package com.alvaria.player.ui.player

/** Geste de glissement en cours sur le lecteur. */
internal enum class DragMode { NONE, BRIGHTNESS, VOLUME, ZAP }
