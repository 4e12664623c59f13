/*
 * Immutable movie detail state: the channel, its fetched VOD info, and whether that info is still
 * loading or failed.
 */
package com.alvaria.player.ui.detail

import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.xtream.XtreamVodInfo

data class MovieUiState(
    val channel: ChannelEntity? = null,
    val info: XtreamVodInfo? = null,
    val loadingInfo: Boolean = true,
    val infoError: String? = null,
)
