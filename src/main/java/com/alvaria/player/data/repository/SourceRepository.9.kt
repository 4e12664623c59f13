package com.alvaria.player.data.repository

import android.util.Log
import androidx.room.withTransaction
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.CategoryDao
import com.alvaria.player.data.db.ChannelDao
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.FrenchDetector
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.xtream.XtreamClient
import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamSeriesInfo
import com.alvaria.player.data.xtream.XtreamVodInfo
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Singleton
class SourceRepository @Inject constructor(
    private val db: AppDatabase,
    private val sourceDao: SourceDao,
    private val channelDao: ChannelDao,
    private val categoryDao: CategoryDao,
    private val cipher: CredentialCipher,
    private val xtream: XtreamClient,
    private val appScope: CoroutineScope,
    private val settings: SettingsRepository,
) {

    /**
     * Reclasse les contenus de chaque source selon la langue : les contenus
     * détectés comme francophones sont enregistrés dans une transaction.
     */
    suspend fun reclassifyLanguages() = withContext(Dispatchers.IO) {
        for (source in sourceDao.getAll()) {
            // A categoryId missing from this map reaches isFrench as null.
            val categoryNames = categoryDao.bySource(source.id).associate { it.id to it.name }
            val matches = channelDao.langRows(source.id)
            val hiding = matches
                .filter { row ->
                    FrenchDetector.isFrench(categoryNames[row.categoryId], row.name, row.tvgId)
                }
            // Each source gets its own transaction, so a failure on a later source leaves earlier
            // sources committed.
            db.withTransaction { reclassifyLanguagesTransaction(source, hiding.map { it.id }) }
            Log.i(
                "SourceRepository",
                "Langue : ${hiding.size} contenus francophones dans la source ${source.id}",
            )
        }
    }

    /**
     * Lance en arrière-plan la classification linguistique si elle n'a pas
     * encore été faite, puis enregistre la version.
     */
    fun ensureLanguageClassification(): Job = appScope.launch {
        // The version is written only after reclassifyLanguages returns, so a run that throws is
        // retried on the next call. Once it is 1 or more, the work is skipped.
        if (settings.load().languageVersion >= 1) return@launch
        reclassifyLanguages()
        settings.setLanguageVersion(1)
    }

    fun credentials(source: SourceEntity): XtreamCredentials {
        // A null encryptedPassword fails requireNotNull inside the try, so it surfaces as the same
        // SourceException as a decryption failure.
        val password = try {
            cipher.decrypt(requireNotNull(source.encryptedPassword))
        } catch (e: Exception) {
            throw SourceException("Identifiants illisibles : supprimez puis ajoutez de nouveau cette source", e)
        }
        // A null server or username throws IllegalArgumentException, not SourceException.
        return XtreamCredentials(
            server = requireNotNull(source.server),
            username = requireNotNull(source.username),
            password = password,
        )
    }

    @Throws(SourceException::class)
    suspend fun resolveStreamUrl(item: PlayableItem): String {
        val source = sourceDao.get(item.sourceId)
            ?: throw SourceException("Source supprimée")
        // For non-Xtream sources, streamKey is returned unchanged as the URL and no credentials
        // are needed.
        if (source.type != SourceType.XTREAM) return item.streamKey
        val creds = credentials(source)
        return when (item.kind) {
            // Live streams take their extension from the current settings. Movies and episodes use
            // the item's own containerExt.
            ContentKind.LIVE -> xtream.liveUrl(creds, item.streamKey, settings.current.liveFormat.extension)
            ContentKind.MOVIE -> xtream.movieUrl(creds, item.streamKey, item.containerExt)
            ContentKind.SERIES_EPISODE -> xtream.episodeUrl(creds, item.streamKey, item.containerExt)
            // A whole series has no stream URL; only its episodes do.
            ContentKind.SERIES -> throw SourceException("Choisissez un épisode")
        }
    }

    suspend fun seriesInfo(sourceId: Long, seriesId: String): XtreamSeriesInfo =
        withContext(Dispatchers.IO) { fetchSeriesInfo(sourceId, seriesId) }

    /** Fiche détail VOD. */
    suspend fun vodInfo(sourceId: Long, streamId: String): XtreamVodInfo =
        withContext(Dispatchers.IO) { fetchVodInfo(sourceId, streamId) }
}
