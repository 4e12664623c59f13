package com.alvaria.player.ui.player

/** Geste de glissement en cours sur le lecteur. */
private enum class DragMode { NONE, BRIGHTNESS, VOLUME, ZAP }
