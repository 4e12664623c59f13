package com.alvaria.player.data.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.m3u.M3uParser
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.xtream.XtreamClient
import com.alvaria.player.data.xtream.XtreamCredentials
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * Orchestrates source persistence. Credentials are encrypted here, before they
 * ever reach the database.
 */
@Singleton
class SourceRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: AppDatabase,
    private val cipher: CredentialCipher,
    private val xtream: XtreamClient,
    private val settings: SettingsRepository,
    private val epg: EpgRepository,
    private val http: OkHttpClient,
    private val appScope: CoroutineScope,
) {
    private val sourceDao = db.sourceDao()
    private val categoryDao = db.categoryDao()
    private val channelDao = db.channelDao()
    private val parser = M3uParser()

    /**
     * Keyed by source id. A source with no entry has no refresh in progress.
     */
    private val _progress = MutableStateFlow<Map<Long, String>>(emptyMap())

    /** Per-source refresh progress, for UI indicators. */
    val progress: StateFlow<Map<Long, String>> = _progress.asStateFlow()

    val sources: Flow<List<SourceEntity>> = sourceDao.observeAll()

    /**
     * Unknown keys are ignored, so extra fields in the input do not make decoding fail.
     */
    private val managedJson = Json { ignoreUnknownKeys = true }

    private val seriesCache = object : HashMap<Long, Any>() {}

    private val vodCache = object : HashMap<Long, Any>() {}

    fun observe(id: Long): Flow<SourceEntity?> = sourceDao.observe(id)

    suspend fun get(id: Long): SourceEntity? = sourceDao.get(id)

    suspend fun addM3uUrl(name: String, url: String, epgUrl: String?): Result<Long> = add(
        SourceEntity(
            name = name.ifBlank { Redactor.hostOnly(url).substringAfter("://") },
            type = SourceType.M3U_URL,
            url = cipher.encrypt(url.trim()),
            // The optional separate XMLTV URL is a credential-bearing endpoint exactly
            // like the playlist URL, so it is encrypted at rest the same way.
            epgUrl = cipher.encryptOrNull(epgUrl?.trim()),
            displayHost = Redactor.hostOnly(url),
        ),
    )

    suspend fun addM3uFile(name: String, uri: Uri, epgUrl: String?): Result<Long> {
        // Keep read access to the picked document; a failure here is ignored.
        runCatching {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return add(
            SourceEntity(
                name = name.ifBlank { uri.lastPathSegment?.substringAfterLast('/') ?: "Playlist locale" },
                type = SourceType.M3U_FILE,
                fileUri = uri.toString(),
                epgUrl = cipher.encryptOrNull(epgUrl?.trim()),
                displayHost = "Fichier local",
            ),
        )
    }

    suspend fun addXtream(
        name: String,
        server: String,
        username: String,
        password: String,
        epgEnabled: Boolean,
    ): Result<Long> {
        // Only the username is trimmed. The password is kept exactly as typed, so surrounding
        // spaces remain part of it.
        val credentials = XtreamCredentials(server, username.trim(), password)
        // A source is only saved after authentication succeeds. Any failure is mapped to a
        // user-facing error and nothing is written.
        return authenticateWithFallback(credentials)
            .fold(
            onSuccess = { account ->
                add(
                    SourceEntity(
                        name = name.ifBlank { Redactor.hostOnly(credentials.server).substringAfter("://") },
                        type = SourceType.XTREAM,
                        xtServer = credentials.server,
                        xtUsername = credentials.username,
                        xtPassword = cipher.encrypt(password),
                        displayHost = Redactor.hostOnly(credentials.server),
                        epgEnabled = epgEnabled,
                        expiresAt = account.expiresAtEpochSec?.times(1000),
                    ),
                )
            },
            onFailure = { Result.failure(it.toUserError()) },
        )
    }

    private companion object {
        const val BATCH = 500
        const val LANGUAGE_RULES_VERSION = 1
        const val TAG = "SourceRepository"
        const val UNCATEGORIZED = "Sans cat\u00e9gorie"
    }
}
