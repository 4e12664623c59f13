package com.alvaria.player.data.repository

import androidx.room.withTransaction
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.core.util.ImageUrls
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.CategoryDao
import com.alvaria.player.data.db.CategoryEntity
import com.alvaria.player.data.db.ChannelDao
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.m3u.M3uEntry
import com.alvaria.player.data.m3u.M3uParser
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.FrenchDetector
import java.io.BufferedReader
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SourceRepository @Inject constructor(
    private val db: AppDatabase,
    private val cipher: CredentialCipher,
    private val sourceDao: SourceDao,
    private val categoryDao: CategoryDao,
    private val channelDao: ChannelDao,
    private val parser: M3uParser,
) {
    /**
     * Importe une playlist M3U depuis un flux déjà ouvert.
     * Met à jour toutes les catégories et chaînes de façon atomique : l'interface n'affiche
     * jamais un catalogue à moitié vidé.
     */
    private suspend fun importM3u(
        source: SourceEntity,
        reader: BufferedReader,
    ): Map<ContentKind, Int> {
        setProgress(source.id, "Analyse de la playlist…")
        val playlist = parser.parse(reader)
        // An empty playlist throws here, before anything is deleted, so the existing catalogue
        // stays intact.
        if (playlist.entries.isEmpty()) {
            throw SourceException("Aucune chaîne trouvée dans la playlist")
        }
        // The EPG URL is only filled in when the source has none and the playlist's URL is not
        // blank. The row is reloaded, so the update is not built from the possibly stale `source`
        // copy.
        playlist.header.epgUrl?.takeIf { source.encryptedEpgUrl == null && it.isNotBlank() }?.let { epg ->
            sourceDao.get(source.id)?.let {
                sourceDao.update(it.copy(encryptedEpgUrl = cipher.encrypt(epg)))
            }
        }

        setProgress(source.id, "Enregistrement de ${playlist.entries.size} entrées…")

        // Normalise les entrées : la catégorie de chaque chaîne est imposée par la playlist.
        val fallbackCategory = "Sans catégorie"
        val categories = linkedMapOf<Pair<ContentKind, String>, Int>() // clé -> index d'ordre
        val parsed = playlist.entries.map { entry ->
            val kind = entry.guessKind()
            val category = entry.groupTitle ?: fallbackCategory
            // Each (kind, category) pair keeps the index of its first appearance. For example,
            // News, Sport, News gives News=0 and Sport=1.
            categories.putIfAbsent(kind to category, categories.size)
            Triple(kind, category, entry)
        }
        // Artwork is read before the transaction deletes the channels, so stored logos survive the
        // reimport. Entries are matched by kind and stream URL.
        val existingLogos = channelDao.artwork(source.id)
            .associate { (it.kind to it.streamKey) to it.logoUrl }

        db.withTransaction {
            channelDao.deleteBySource(source.id)
            categoryDao.deleteBySource(source.id)

            val categoryIds = categoryDao.insertAll(
                categories.keys.mapIndexed { order, (kind, name) ->
                    CategoryEntity(
                        sourceId = source.id,
                        kind = kind,
                        name = name,
                        presetKey = name,
                        sortOrder = order,
                    )
                },
            )
            // This relies on insertAll returning ids in the same order as the keys. The linked map
            // keeps first-seen order, so each key pairs with its own row id.
            val categoryIdByKey = categories.keys.zip(categoryIds).toMap()

            // L'index de tri est la position dans toute la playlist, pas dans le lot.
            parsed.mapIndexed { index, (kind, category, entry) ->
                ChannelEntity(
                    sourceId = source.id,
                    kind = kind,
                    categoryId = categoryIdByKey[kind to category],
                    name = entry.name,
                    logoUrl = if (kind == ContentKind.LIVE)
                        ImageUrls.clean(entry.tvgLogo) ?: existingLogos[kind to entry.url]
                    else
                        existingLogos[kind to entry.url] ?: ImageUrls.clean(entry.tvgLogo),
                    streamUrl = entry.url,
                    tvgId = entry.tvgId,
                    userAgent = entry.userAgent,
                    referrer = entry.referrer,
                    sortIndex = index,
                    isFrench = FrenchDetector.isFrench(
                        entry.groupTitle,
                        entry.name,
                        entry.tvgId,
                        entry.attributes["tvg-language"],
                        entry.attributes["tvg-country"],
                    ),
                )
            }.chunked(500).forEach { chunk ->
                channelDao.insertAll(chunk)
            }
        }

        // Counts per kind. A kind with no entries is absent from the map, not zero.
        return parsed.groupingBy { it.first }.eachCount()
    }
}
