/*
 * Pairs an optional poster URL with an optional backdrop URL.
 */
package com.alvaria.player.data.artwork

data class Artwork(val poster: String?, val backdrop: String?)
