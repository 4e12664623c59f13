package com.alvaria.player.data.repository

import com.alvaria.player.data.xtream.XtreamSeriesInfo

/** Fiches séries en cache mémoire (LRU, 30 entrées), clé `sourceId|seriesId`. */
internal class SeriesCache : LinkedHashMap<String, XtreamSeriesInfo>(16, 0.75f, true) {
    /**
     * With access order, inserting a 31st entry drops the least recently used one.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, XtreamSeriesInfo>?) = size > 30
}
