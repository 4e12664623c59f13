package com.alvaria.player.data.artwork

import com.alvaria.player.data.db.ChannelEntity

interface ArtworkResolver {
    /**
     * Meilleure image de remplacement pour un poster cassé, ou null.
     */
    suspend fun resolve(channel: ChannelEntity, brokenUrl: String): String?
}
