package com.alvaria.player.data.repository

import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.xtream.XtreamVodInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SourceRepository.vodInfo(sourceId: Long, streamId: String): XtreamVodInfo? =
    withContext(Dispatchers.IO) {
        // Key pairs source and stream, so equal stream ids from different sources never share an
        // entry.
        val k = "$sourceId|$streamId"
        // A hit returns before the source lookup runs.
        synchronized(vodCache) { vodCache[k] }?.let { return@withContext it }

        val source = sourceDao.get(sourceId) ?: throw SourceException("Source supprimée")
        if (source.type != SourceType.XTREAM) return@withContext null

        try {
            val info = xtream.vodInfo(source.credentials(), streamId)
            synchronized(vodCache) { vodCache[k] = info }
            info
        } catch (e: Exception) {
            throw e.toUserError()
        }
    }
