/*
 * Replaces one source's stored catalog with freshly fetched Xtream categories, live streams,
 * movies and series. It first deletes the source's channel and category rows, then inserts the
 * categories and records each database id in categoryMap under its kind and remote id. It then
 * builds one channel row per item, resolving categories through categoryFor and filling missing
 * artwork from `known`. All rows are inserted in batches at the end.
 */
package com.alvaria.player.data.repository

import com.alvaria.player.core.util.ImageUrls
import com.alvaria.player.data.db.ArtworkRow
import com.alvaria.player.data.db.CategoryEntity
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.FrenchDetector
import com.alvaria.player.data.xtream.XtreamCategory
import com.alvaria.player.data.xtream.XtreamSeries
import com.alvaria.player.data.xtream.XtreamStream

/** Rebuilds the catalog from in-memory Xtream data. */
internal suspend fun SourceRepository.importXtreamItems(
    source: SourceEntity,
    categories: Map<ContentKind, List<XtreamCategory>>,
    liveList: List<XtreamStream>,
    vodList: List<XtreamStream>,
    seriesList: List<XtreamSeries>,
    known: Map<Pair<ContentKind, String>, ArtworkRow>,
) {
    // Deleting first makes the import a full replacement, not a merge.
    channelDao.deleteBySource(source.id)
    categoryDao.deleteBySource(source.id)
    val categoryMap = HashMap<Pair<ContentKind, String>, Long>()
    for ((kind, cats) in categories) {
        // The position is the index in the server's list, so the server's category order is kept.
        val entities = cats.mapIndexed { index, category ->
            CategoryEntity(
                sourceId = source.id,
                kind = kind,
                remoteId = category.id,
                name = category.name,
                position = index,
            )
        }
        val ids = categoryDao.insertAll(entities)
        // Each returned id is paired with the entity at the same index, which assumes insertAll
        // returns ids in input order. A duplicate remote id within one kind keeps the last id.
        ids.forEachIndexed { index, id -> categoryMap[kind to entities[index].remoteId] = id }
    }
    // These per-kind id-to-name lookups give FrenchDetector the category name for each item.
    val categoryNames = categories.mapValues { (_, values) ->
        values.associate { it.id to it.name }
    }

    // Presized to the total item count, so adding rows never grows the list.
    val channels = ArrayList<ChannelEntity>(liveList.size + vodList.size + seriesList.size)
    // For live items, the server's cleaned icon wins, and the `known` logo is used only when
    // ImageUrls.clean gives null. Positions restart at 0 for each kind.
    liveList.forEachIndexed { index, item ->
        channels += ChannelEntity(
            sourceId = source.id, kind = ContentKind.LIVE,
            categoryId = categoryFor(categoryMap, source, ContentKind.LIVE, item.categoryId),
            streamKey = item.streamId, name = item.name,
            logoUrl = ImageUrls.clean(item.icon) ?: known[ContentKind.LIVE to item.streamId]?.logoUrl,
            userAgent = null, referrer = null, tvgId = item.epgChannelId, containerExt = null, position = index,
            french = FrenchDetector.isFrench(
                categoryNames[ContentKind.LIVE]?.get(item.categoryId), item.name, item.epgChannelId,
            ),
        )
    }
    // For movies, the order is reversed: the `known` logo wins over the server icon.
    vodList.forEachIndexed { index, item ->
        channels += ChannelEntity(
            sourceId = source.id, kind = ContentKind.MOVIE,
            categoryId = categoryFor(categoryMap, source, ContentKind.MOVIE, item.categoryId),
            streamKey = item.streamId, name = item.name,
            logoUrl = known[ContentKind.MOVIE to item.streamId]?.logoUrl ?: ImageUrls.clean(item.icon),
            userAgent = null, referrer = null, tvgId = null, containerExt = item.containerExtension, position = index,
            rating = item.rating,
            added = item.added,
            year = item.year,
            french = FrenchDetector.isFrench(
                categoryNames[ContentKind.MOVIE]?.get(item.categoryId), item.name, null,
            ),
        )
    }
    // For series, the logo prefers `known`, but the backdrop prefers the server value.
    seriesList.forEachIndexed { index, item ->
        channels += ChannelEntity(
            sourceId = source.id, kind = ContentKind.SERIES,
            categoryId = categoryFor(categoryMap, source, ContentKind.SERIES, item.categoryId),
            streamKey = item.seriesId, name = item.name,
            logoUrl = known[ContentKind.SERIES to item.seriesId]?.logoUrl ?: ImageUrls.clean(item.cover),
            userAgent = null, referrer = null, tvgId = null, containerExt = null, position = index,
            rating = item.rating, plot = item.plot,
            added = item.lastModified,
            backdropUrl = ImageUrls.clean(item.backdrop)
                ?: known[ContentKind.SERIES to item.seriesId]?.backdropUrl,
            genre = item.genre, year = item.year,
            french = FrenchDetector.isFrench(
                categoryNames[ContentKind.SERIES]?.get(item.categoryId), item.name, null,
            ),
        )
    }
    // Rows are inserted in batches of 500. For example, 1,234 rows go in as 500, 500 and 234.
    channels.chunked(500).forEach { channelDao.insertAll(it) }
}

/**
 * Returns the database id of an item's category and inserts a placeholder row for a key not seen
 * yet.
 */
private suspend fun SourceRepository.categoryFor(
    map: HashMap<Pair<ContentKind, String>, Long>,
    source: SourceEntity,
    kind: ContentKind,
    externalId: String?,
): Long {
    // A null id shares a key with the placeholder name. An unlisted id such as "77" gets its own
    // placeholder row with remoteId "77".
    val key = kind to (externalId ?: "Sans catégorie")
    // getOrPut caches the new id, so each missing key is inserted only once. Int.MAX_VALUE puts it
    // after every listed category when rows are ordered by position.
    return map.getOrPut(key) {
        categoryDao.insertAll(listOf(
            CategoryEntity(
                sourceId = source.id, kind = kind, remoteId = key.second,
                name = "Sans catégorie", position = Int.MAX_VALUE,
            ),
        )).single()
    }
}
