package com.alvaria.player.data.db

import com.alvaria.player.data.model.ContentKind

/** One row of [ChannelDao.observeKindCounts]. */
data class KindCount(val kind: ContentKind, val total: Int)
