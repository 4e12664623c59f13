package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamVodInfo

/** Fiches VOD en cache mémoire (LRU, 60 entrées). */
internal class VodCache : LinkedHashMap<String, XtreamVodInfo>(16, 0.75f, true) {
    /**
     * With access order, inserting a 61st entry drops the least recently used one.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, XtreamVodInfo>?) = size > 60
}
