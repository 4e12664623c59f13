package com.alvaria.player.data.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.room.withTransaction
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.core.util.ImageUrls
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.CategoryEntity
import com.alvaria.player.data.db.ChannelEntity
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.m3u.M3uParser
import com.alvaria.player.data.m3u.M3uUrlCredentials
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.FrenchDetector
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.prefs.AppSettings
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.provisioning.ManagedPlaylist
import com.alvaria.player.data.xtream.XtreamAccount
import com.alvaria.player.data.xtream.XtreamClient
import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamException
import com.alvaria.player.data.xtream.XtreamSeriesInfo
import com.alvaria.player.data.xtream.XtreamVodInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedReader
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Orchestrates source persistence. Credentials are encrypted here, before they
 * ever reach the database.
 *
 * Orchestre l'ajout, le rafraîchissement et la suppression des sources.
 *
 * Données sensibles (URL de playlist, mot de passe Xtream) : jamais écrites en
 * clair dans Room. Elles sont chiffrées par le [CredentialCipher] et seuls les
 * blobs chiffrés sont persistés. Les messages d'erreur et les logs passent par
 * [Redactor].
 */
@Singleton
class SourceRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val db: AppDatabase,
    private val cipher: CredentialCipher,
    internal val xtream: XtreamClient,
    private val settings: SettingsRepository,
    private val epg: EpgRepository,
    private val http: OkHttpClient,
    private val appScope: CoroutineScope,
) {
    internal val sourceDao = db.sourceDao()
    internal val categoryDao = db.categoryDao()
    internal val channelDao = db.channelDao()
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

    internal val seriesCache = SeriesCache()

    internal val vodCache = VodCache()

    fun observe(id: Long): Flow<SourceEntity?> = sourceDao.observe(id)

    suspend fun get(id: Long): SourceEntity? = sourceDao.get(id)

    suspend fun addM3uUrl(name: String, url: String, epgUrl: String?): Result<Long> = add(
        SourceEntity(
            name = name.ifBlank { Redactor.hostOnly(url).substringAfter("://") },
            type = SourceType.M3U_URL,
            encryptedUrl = cipher.encrypt(url.trim()),
            // The optional separate XMLTV URL is a credential-bearing endpoint exactly
            // like the playlist URL, so it is encrypted at rest the same way.
            encryptedEpgUrl = cipher.encryptOrNull(epgUrl?.trim()),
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
                encryptedEpgUrl = cipher.encryptOrNull(epgUrl?.trim()),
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
                        server = credentials.server,
                        username = credentials.username,
                        encryptedPassword = cipher.encrypt(password),
                        displayHost = Redactor.hostOnly(credentials.server),
                        epgEnabled = epgEnabled,
                        expiresAt = account.expiresAtEpochSec?.times(1000),
                    ),
                )
            },
            onFailure = { Result.failure(it.toUserError()) },
        )
    }

    /**
     * Réconcilie les playlists gérées avec les sources existantes,
     * clé stable [SourceEntity.managedKey] = "managed:<name>" : ajout si absente, mise à jour si le hash diffère,
     * suppression si la playlist ne figure plus dans la liste reçue. Les erreurs par playlist sont
     * collectées et retournées, sans interrompre les autres.
     */
    suspend fun syncManaged(playlists: List<ManagedPlaylist>): List<String> {
        val current = sourceDao.getAll().filter { it.isManaged }
        val existing = current.associateBy { it.managedKey }
        // Names are trimmed to build the key, so names differing only in surrounding spaces share
        // one key and the last such playlist wins.
        val desired = playlists.associateBy { "managed:${it.name.trim()}" }
        // Only managed sources that are no longer listed are deleted; sources not marked as
        // managed are never touched here.
        existing.filterKeys { it !in desired }.values.forEach { delete(it.id) }
        val errors = mutableListOf<String>()
        for ((key, playlist) in desired) {
            // The hash covers the whole serialized playlist, so a change to any field triggers an
            // update.
            val hash = sha256(managedJson.encodeToString(ManagedPlaylist.serializer(), playlist))
            val found = existing[key]
            val result = when {
                // The added value is discarded so all three branches yield a Result of Unit.
                found == null -> addManaged(playlist, key, hash).map { }
                found.managedHash != hash -> updateManaged(found, playlist, hash)
                else -> Result.success(Unit)
            }
            result.exceptionOrNull()?.let { errors += "${playlist.name} : ${it.message}" }
        }
        return errors
    }

    /**
     * Authentifie un compte Xtream en essayant plusieurs User-Agents.
     * Met à jour le user-agent global s'il y a fallback.
     */
    private suspend fun authenticateWithFallback(creds: XtreamCredentials): Result<XtreamAccount> = runCatching {
        val initial = settings.current.userAgent
        var lastErr: XtreamException? = null
        // The current user agent is tried first, and distinct() stops it being tried again if it
        // is also a preset.
        for (ua in (listOf(initial) + AppSettings.USER_AGENT_PRESETS.map { it.value }).distinct()) {
            try {
                val account = xtream.authenticate(creds, ua)
                // The user agent is saved only when a fallback succeeded, so later calls start
                // with the one that worked.
                if (ua != initial) settings.setUserAgent(ua)
                return@runCatching account
            } catch (e: XtreamException) {
                when (e.reason) {
                    // Échecs définitifs : pas la peine d'essayer d'autres UA.
                    XtreamException.Reason.AUTH_FAILED,
                    XtreamException.Reason.ACCOUNT_INACTIVE,
                    XtreamException.Reason.NETWORK -> throw e
                    // Autres échecs, peut-être liés au UA :
                    // on mémorise le premier pour l'erreur finale et on essaie le prochain UA.
                    else -> if (lastErr == null) { lastErr = e }
                }
            }
        }
        throw lastErr ?: SourceException("Connexion refusée par le serveur")
    }

    /** Crée une source locale depuis une entrée envoyée par le portail (Xtream ou M3U selon le type). */
    private suspend fun addManaged(playlist: ManagedPlaylist, managedKey: String, hash: String): Result<Long> {
        // A blank or whitespace-only EPG URL is stored as null, not encrypted.
        val epg = cipher.encryptOrNull(playlist.epgUrl?.trim()?.takeIf { it.isNotEmpty() })
        return if (playlist.type.lowercase() == "xtream") {
            // The username is trimmed but the password is kept exactly as sent.
            val credentials = XtreamCredentials(playlist.server.orEmpty(), playlist.username.orEmpty().trim(), playlist.password.orEmpty())
            // If authentication fails, addManaged returns at once and nothing is stored.
            val account = authenticateWithFallback(credentials).getOrElse { return Result.failure(it.toUserError()) }
            val entity = SourceEntity(
                name = playlist.name.trim(),
                type = SourceType.XTREAM,
                server = credentials.server,
                username = credentials.username,
                encryptedPassword = cipher.encrypt(credentials.password),
                encryptedEpgUrl = epg,
                displayHost = Redactor.hostOnly(credentials.server),
                managedKey = managedKey,
                managedHash = hash,
                expiresAt = account.expiresAtEpochSec?.times(1000),
            )
            add(entity)
        } else {
            val url = playlist.url?.trim().orEmpty()
            // Only "://" is checked, so any scheme passes.
            if (!url.contains("://")) {
                Result.failure(SourceException("Adresse de liste invalide"))
            } else {
                val entity = SourceEntity(
                    name = playlist.name.trim(),
                    type = SourceType.M3U_URL,
                    encryptedUrl = cipher.encrypt(url),
                    encryptedEpgUrl = epg,
                    displayHost = Redactor.hostOnly(url),
                    managedKey = managedKey,
                    managedHash = hash,
                )
                val direct = add(entity)
                if (direct.isSuccess) return direct

                // Un lien Xtream est souvent fourni sous forme M3U. Si l'ajout direct
                // échoue, on retente via l'API Xtream avec les identifiants de l'URL.
                val converted = M3uUrlCredentials.split(url)
                    ?: return direct
                val asXtream = playlist.copy(
                    type = "xtream",
                    server = converted.baseUrl,
                    username = converted.username,
                    password = converted.password,
                )
                // The copy has type "xtream", so this call takes the Xtream branch and never comes
                // back here. If it also fails, the error message holds both the M3U error and the
                // Xtream error.
                addManaged(asXtream, managedKey, hash).fold(
                    onSuccess = { id -> Result.success(id) },
                    onFailure = { err ->
                        Result.failure(
                            SourceException(
                                buildString {
                                    append(direct.exceptionOrNull()?.message)
                                    append("\n\nEssai via l'API Xtream : ")
                                    append(err.message)
                                }
                            )
                        )
                    },
                )
            }
        }
    }

    /** Applique une modification poussée par le portail sur une source existante. */
    private suspend fun updateManaged(current: SourceEntity, playlist: ManagedPlaylist, hash: String): Result<Unit> {
        val incomingIsXtream = playlist.type.equals("xtream", true)
        val currentIsXtream = current.type == SourceType.XTREAM
        // Même type : mise à jour sur place, puis enregistrement du nouveau hash.
        if (incomingIsXtream == currentIsXtream) {
            val result = update(
                EditableSource(
                    id = current.id,
                    name = playlist.name.trim(),
                    type = current.type,
                    url = playlist.url?.trim(),
                    server = playlist.server,
                    username = playlist.username,
                    password = playlist.password,
                    epgUrl = playlist.epgUrl,
                    epgEnabled = current.epgEnabled,
                ),
            )
            // The new hash is saved only after a successful update. The row is read again so the
            // hash is written on top of the changes update just saved.
            if (result.isSuccess) sourceDao.get(current.id)?.let { sourceDao.update(it.copy(managedHash = hash)) }
            return result
        }
        // Le type change (Xtream <-> M3U) : on supprime puis recrée la source.
        delete(current.id)
        // The old source is deleted before the new one is added, so if addManaged fails, neither
        // source remains. The !! throws if the current source has no managedKey.
        return addManaged(playlist, current.managedKey!!, hash).map { }
    }

    /**
     * Each byte becomes two lowercase hex digits, so the result is always 64 characters.
     */
    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    // Inserts the source and refreshes it; a source whose first refresh fails is removed again.
    private suspend fun add(source: SourceEntity): Result<Long> {
        val id = sourceDao.insert(source)
        // The return leaves add itself, so success is reported only when the refresh succeeds.
        refresh(id).onFailure {
            sourceDao.delete(id)
            return Result.failure(it)
        }
        return Result.success(id)
    }

    suspend fun rename(id: Long, name: String) {
        sourceDao.rename(id, name.trim())
    }

    suspend fun delete(id: Long) {
        // The stored row is read before it is deleted, because its fileUri is needed to give back
        // the persisted read grant; runCatching keeps a missing grant from blocking the delete.
        sourceDao.get(id)?.fileUri?.let { runCatching { context.contentResolver.releasePersistableUriPermission(Uri.parse(it), Intent.FLAG_GRANT_READ_URI_PERMISSION) } }
        sourceDao.delete(id)
    }

    suspend fun setEpg(id: Long, epgUrl: String?, enabled: Boolean) {
        val source = sourceDao.get(id) ?: return
        sourceDao.update(
            source.copy(
                encryptedEpgUrl = cipher.encryptOrNull(epgUrl?.trim()),
                epgEnabled = enabled,
            ),
        )
    }

    /**
     * A stored EPG URL wins; a blank or undecryptable one falls back to the Xtream XMLTV URL, and
     * other source types get null.
     */
    suspend fun epgUrlFor(source: SourceEntity): String? =
        runCatching { cipher.decryptOrNull(source.encryptedEpgUrl) }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: if (source.type == SourceType.XTREAM) xtream.xmltvUrl(credentials(source)) else null

    /** Refreshes every stored source in the application scope. */
    fun refreshAllInBackground(): Job = appScope.launch {
        // Sources refresh one after another, and each refresh result is ignored here.
        sourceDao.getAll().forEach { refresh(it.id) }
    }

    /**
     * Rafraîchit passivement la grille EPG des sources activées, uniquement si
     * le cache est absent ou plus vieux que six heures, sauf si [force] est vrai.
     * Ceci n'affecte pas le compte de canaux déjà en base — il alimente
     * simplement le guide programme. Les échecs du téléchargement de l'EPG sont
     * ignorés (un EPG non disponible n'empêche pas de regarder la chaîne).
     * Tourne dans [appScope] : indépendant de l'écran.
     */
    fun refreshEpgInBackground(force: Boolean = false): Job = appScope.launch {
        val cutoff = System.currentTimeMillis() - 6 * 3_600_000L
        for (source in sourceDao.getAll()) {
            if (!source.epgEnabled) continue
            // A source never refreshed (null) counts as timestamp 0, so it always qualifies.
            if (!force && (source.lastEpgRefreshAt ?: 0L) >= cutoff) continue
            val url = epgUrlFor(source) ?: continue
            epg.refresh(source.id, url)
        }
    }

    /**
     * Syncs one source and returns the user-facing error as a failure. A second call while that
     * source is syncing returns success at once, without waiting.
     */
    suspend fun refresh(id: Long): Result<Unit> {
        // Une synchronisation de cette source est déjà en cours.
        if (_progress.value.containsKey(id)) return Result.success(Unit)
        val entity = sourceDao.get(id)
            ?: return Result.failure(SourceException("Source introuvable"))
        setProgress(id, "Connexion…")
        return try {
            val counts = withContext(Dispatchers.IO) { RefreshCounts(entity, this@SourceRepository)() }
            // Re-reads the row after the long fetch so the copy keeps edits made meanwhile. A
            // source deleted during the sync gets nothing written.
            sourceDao.get(id)?.let { updated ->
                sourceDao.update(
                    updated.copy(
                        lastRefreshAt = System.currentTimeMillis(),
                        lastError = null,
                        liveCount = counts[ContentKind.LIVE] ?: 0,
                        movieCount = counts[ContentKind.MOVIE] ?: 0,
                        seriesCount = (counts[ContentKind.SERIES] ?: 0) + (counts[ContentKind.SERIES_EPISODE] ?: 0),
                    ),
                )
            }
            // L'EPG est le poste le plus lent : la barre disparaît dès la liste
            // prête, le guide s'enchaîne en tâche de fond dans appScope.
            clearProgress(id)
            // Decides on the EPG from the row as stored now, not the snapshot from before the
            // sync.
            val current = sourceDao.get(id)
            if (current != null && current.epgEnabled) {
                // Not awaited: refresh returns before the guide loads, and EPG failures never
                // change its result.
                epgUrlFor(current)?.let { url -> appScope.launch { epg.refresh(id, url) } }
            }
            Result.success(Unit)
        } catch (error: Exception) {
            // Must clear here too, or the guard would block every later refresh of this source.
            clearProgress(id)
            val user = error.toUserError()
            Log.w(TAG, "Échec du rafraîchissement de la source $id : ${Redactor.redact(user.message)}")
            sourceDao.setError(id, user.message)
            Result.failure(user)
        }
    }

    /**
     * Downloads and imports an M3U playlist from a URL.
     *
     * Some IPTV servers refuse a request depending on its user-agent. The download is
     * tried with the app's configured user-agent first, then with each of the preset
     * identities. The agent that actually worked is saved back into settings so later
     * refreshes use it immediately instead of rediscovering it.
     */
    suspend fun importM3uUrl(source: SourceEntity): Map<ContentKind, Int> {
        val url = cipher.decrypt(requireNotNull(source.encryptedUrl))
        setProgress(source.id, "Téléchargement de la playlist…")
        // Request.Builder.url rejects a malformed URL with IllegalArgumentException. The builder
        // is reused for every attempt below.
        val request = try {
            Request.Builder().url(url)
        } catch (e: IllegalArgumentException) {
            throw SourceException("Adresse de playlist invalide", e)
        }
        val current = settings.current.userAgent
        // Dedupe while preserving the user's configured agent as the first try,
        // and make sure the well-known presets are tried as fallbacks.
        val candidates = (listOf(current) + AppSettings.USER_AGENT_PRESETS.map { it.value }).distinct()

        var lastCode = 0
        candidates.forEachIndexed { index, agent ->
            if (index > 0) {
                // Shown from the second attempt on, so 3 candidates give "2/3" then "3/3".
                setProgress(source.id, "Serveur réticent, nouvel essai (${index + 1}/${candidates.size})…")
            }
            // header() replaces any earlier User-Agent on the shared builder, so each attempt
            // sends exactly one. use closes the response even when the import throws. An exception
            // from execute() is not caught and ends the loop, so the remaining agents are not
            // tried.
            val imported = http.newCall(request.header("User-Agent", agent).build()).execute().use {
                if (!it.isSuccessful) {
                    lastCode = it.code
                    null
                } else {
                    importM3u(source, it.body.charStream().buffered())
                }
            }
            if (imported != null) {
                // A success on the first try leaves settings untouched.
                if (agent != current) {
                    Log.i(TAG, "User-agent accepté par le serveur : $agent")
                    settings.setUserAgent(agent)
                }
                return imported
            }
        }
        // Reached only when every candidate got a non-success status. The message reflects the
        // code of the last attempt.
        throw SourceException(describeHttpRefusal(lastCode))
    }

    private fun describeHttpRefusal(code: Int): String = when (code) {
        401, 403 -> "Accès refusé par le serveur (HTTP $code) : identifiants incorrects ou abonnement inactif."
        404 -> "Playlist introuvable (HTTP 404) : vérifiez l'adresse."
        in 500..599 -> "Le serveur du fournisseur est en erreur (HTTP $code). Réessayez plus tard."
        else -> "Le serveur a refusé la playlist (code $code, non standard). " +
            "Causes fréquentes : abonnement expiré ou suspendu, nombre maximal de " +
            "connexions atteint, adresse IP bloquée, ou téléchargement de la playlist " +
            "interdit par le fournisseur. Si vous avez un identifiant et un mot de " +
            "passe, essayez le type « Xtream Codes »."
    }

    suspend fun importM3uFile(source: SourceEntity): Map<ContentKind, Int> {
        val uri = Uri.parse(requireNotNull(source.fileUri))
        val stream = try {
            context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            throw SourceException("Fichier inaccessible : réimportez-le", e)
        } ?: throw SourceException("Fichier inaccessible : réimportez-le")
        return stream.bufferedReader().use { importM3u(source, it) }
    }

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
        val categories = linkedMapOf<Pair<ContentKind, String>, Int>() // clé -> index d'ordre
        val parsed = playlist.entries.map { entry ->
            val kind = entry.guessKind()
            val category = entry.groupTitle ?: UNCATEGORIZED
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
                        remoteId = name,
                        position = order,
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
                    streamKey = entry.url,
                    tvgId = entry.tvgId,
                    userAgent = entry.userAgent,
                    referrer = entry.referrer,
                    containerExt = null,
                    position = index,
                    french = FrenchDetector.isFrench(
                        entry.groupTitle,
                        entry.name,
                        entry.tvgId,
                        entry.attributes["tvg-language"],
                        entry.attributes["tvg-country"],
                    ),
                )
            }.chunked(BATCH).forEach { chunk ->
                channelDao.insertAll(chunk)
            }
        }

        // Counts per kind. A kind with no entries is absent from the map, not zero.
        return parsed.groupingBy { it.first }.eachCount()
    }

    // Xtream import: authenticates, fetches categories and streams in parallel, and stores the results.
    suspend fun importXtream(source: SourceEntity): Map<ContentKind, Int> = coroutineScope {
        val credentials = credentials(source)
        setProgress(source.id, "Authentification…")
        // Authentication runs before any download; if it throws, the scope fails and nothing is
        // fetched or stored.
        val account = xtream.authenticate(credentials)
        setProgress(source.id, "Téléchargement des chaînes, films et séries…")
        // The six requests run concurrently; if any fails, coroutineScope cancels the rest and
        // nothing is saved.
        val liveCats = async { xtream.liveCategories(credentials) }
        val liveStreams = async { xtream.liveStreams(credentials) }
        val vodCats = async { xtream.vodCategories(credentials) }
        val seriesCats = async { xtream.seriesCategories(credentials) }
        val vodStreams = async { xtream.vodStreams(credentials) }
        val seriesStreams = async { xtream.series(credentials) }
        val live = liveStreams.await()
        val vod = vodStreams.await()
        val series = seriesStreams.await()
        val categories = mapOf(
            ContentKind.LIVE to liveCats.await(),
            ContentKind.MOVIE to vodCats.await(),
            ContentKind.SERIES to seriesCats.await(),
        )
        setProgress(source.id, "Enregistrement de ${live.size + vod.size + series.size} entrées…")
        // Artwork is read before the transaction, keyed by kind and stream key; a repeated pair
        // keeps only the last row.
        val preservedArtwork = channelDao.artwork(source.id).associateBy { it.kind to it.streamKey }
        // The catalog is written all-or-nothing.
        db.withTransaction {
            importXtreamItems(source, categories, live, vod, series, preservedArtwork)
        }
        val result = mapOf(
            ContentKind.LIVE to live.size,
            ContentKind.MOVIE to vod.size,
            ContentKind.SERIES to series.size,
        )
        // Re-reads the row instead of copying source, so fields changed during import survive; a
        // deleted source gets no update. Seconds become milliseconds, and a null expiry is stored
        // as null.
        sourceDao.get(source.id)?.let { freshSource ->
            sourceDao.update(freshSource.copy(expiresAt = account.expiresAtEpochSec?.times(1_000)))
        }
        result
    }

    /**
     * Reclasse les contenus de chaque source selon la langue : les contenus
     * détectés comme francophones sont enregistrés dans une transaction.
     */
    suspend fun reclassifyLanguages() = withContext(Dispatchers.IO) {
        for (source in sourceDao.getAll()) {
            // A categoryId missing from this map reaches isFrench as null.
            val categoryNames = categoryDao.bySource(source.id).associate { it.id to it.name }
            val frenchRows = channelDao.langRows(source.id)
                .filter { row ->
                    FrenchDetector.isFrench(categoryNames[row.categoryId], row.name, row.tvgId)
                }
            // Each source gets its own transaction, so a failure on a later source leaves earlier
            // sources committed.
            db.withTransaction { ReclassifyFrenchChunks(this@SourceRepository, source, frenchRows.map { it.id })() }
            Log.i(
                TAG,
                "Langue : ${frenchRows.size} contenus francophones dans la source ${source.id}",
            )
        }
    }

    /**
     * Lance en arrière-plan la classification linguistique si elle n'a pas
     * encore été faite, puis enregistre la version.
     */
    fun ensureLanguageClassification(): Job = appScope.launch {
        // The version is written only after reclassifyLanguages returns, so a run that throws is
        // retried on the next call. Once it reaches LANGUAGE_RULES_VERSION, the work is skipped.
        if (settings.load().languageVersion >= LANGUAGE_RULES_VERSION) return@launch
        reclassifyLanguages()
        settings.setLanguageVersion(LANGUAGE_RULES_VERSION)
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
        withContext(Dispatchers.IO) { SeriesInfoLoader(sourceId, seriesId, this@SourceRepository)() }

    /** Fiche détail VOD. */
    suspend fun vodInfo(sourceId: Long, streamId: String): XtreamVodInfo? =
        withContext(Dispatchers.IO) { fetchVodInfo(sourceId, streamId) }

    /** Charge une source pour l'édition (credentials déchiffrés à la demande). */
    suspend fun editable(id: Long): EditableSource? {
        val source = sourceDao.get(id) ?: return null
        return EditableSource(
            id = source.id,
            name = source.name,
            type = source.type,
            url = runCatching { cipher.decryptOrNull(source.encryptedUrl) }.getOrNull(),
            fileUri = source.fileUri,
            server = source.server,
            username = source.username,
            password = if (source.type == SourceType.XTREAM) {
                // A decryption failure yields null instead of failing the whole load; the password
                // is decrypted only for XTREAM.
                runCatching { cipher.decryptOrNull(source.encryptedPassword) }.getOrNull()
            } else {
                null
            },
            epgUrl = runCatching { cipher.decryptOrNull(source.encryptedEpgUrl) }.getOrNull(),
            epgEnabled = source.epgEnabled,
        )
    }

    /**
     * Enregistre les modifications d'une source (même type) puis la re-synchronise.
     * La source n'est sauvegardée que si la (re)connexion réussit :
     * - re-chiffrement des credentials ;
     * - invalidation des caches mémoire ;
     * - rafraîchissement immédiat (nouvelles chaînes visibles tout de suite).
     */
    suspend fun update(edit: EditableSource): Result<Unit> {
        val current = sourceDao.get(edit.id)
            ?: return Result.failure(SourceException("Source introuvable"))
        // Only the XTREAM branch checks the connection before writing. M3U edits are validated
        // only by the refresh below. Only the XTREAM branch applies epgEnabled; the M3U types keep
        // the stored value.
        val updated = when (edit.type) {
            SourceType.M3U_URL -> {
                // A missing url, server, username or password throws IllegalArgumentException here
                // instead of returning a failed Result.
                val url = requireNotNull(edit.url).trim()
                current.copy(
                    encryptedUrl = cipher.encrypt(url),
                    displayHost = Redactor.hostOnly(edit.url),
                )
            }
            SourceType.M3U_FILE -> {
                val newUri = edit.fileUri
                // The grant is requested only for a different URI, and a refusal is ignored, so
                // the new URI is saved anyway.
                if (newUri != null && newUri != current.fileUri) {
                    // Nouveau fichier : droit de lecture persistant.
                    runCatching {
                        context.contentResolver.takePersistableUriPermission(
                            Uri.parse(newUri),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION,
                        )
                    }
                }
                // A null fileUri in the edit keeps the current file.
                current.copy(fileUri = newUri ?: current.fileUri)
            }
            SourceType.XTREAM -> {
                val creds = XtreamCredentials(
                    server = requireNotNull(edit.server),
                    username = requireNotNull(edit.username).trim(),
                    password = requireNotNull(edit.password),
                )
                // Les caches ne sont invalidés qu'une fois la nouvelle adresse validée.
                authenticateWithFallback(creds).getOrElse { return Result.failure(it.toUserError()) }
                current.copy(
                    server = creds.server,
                    username = creds.username,
                    encryptedPassword = cipher.encrypt(creds.password),
                    displayHost = Redactor.hostOnly(creds.server),
                    epgEnabled = edit.epgEnabled,
                )
            }
        }
        // A blank name keeps the stored name, so a source is never left unnamed.
        val newName = edit.name.trim().ifEmpty { current.name }
        // A blank EPG address becomes null rather than an empty string.
        val newEpgUrl = edit.epgUrl?.trim()?.takeIf { it.isNotEmpty() }
        sourceDao.update(
            updated.copy(
                name = newName,
                encryptedEpgUrl = cipher.encryptOrNull(newEpgUrl),
            )
        )
        // Source vraiment modifiée : rien de l'ancienne ne doit fuiter.
        synchronized(seriesCache) { seriesCache.clear() }
        // Each cache is locked on its own instance, so any other code touching it must synchronize
        // on that same object.
        synchronized(vodCache) { vodCache.clear() }
        // On failure the row as read at the start is written back, so the new credentials are
        // dropped and only the error message is kept. The memory caches stay cleared.
        return refresh(edit.id).onFailure { error ->
            // Échec : on revient à la source d'origine en gardant la cause de l'erreur.
            sourceDao.update(current.copy(lastError = error.message))
        }
    }

    /**
     * Lit une brique facultative du contenu (VOD/séries) sans faire échouer
     * l'appelant : en cas d'erreur, une liste vide est renvoyée et le motif
     * (passé par [Redactor]) reste visible dans logcat.
     */
    internal suspend fun <T> optional(block: suspend () -> List<T>): List<T> =
        try {
            block()
        } catch (ce: CancellationException) {
            // Coroutine cancellation must propagate; if it fell into the generic catch, a
            // cancelled refresh would silently return an empty list.
            throw ce
        } catch (t: Exception) {
            Log.i(TAG, "Contenu facultatif indisponible : ${Redactor.redact(t.message)}")
            emptyList()
        }

    private fun setProgress(id: Long, message: String) {
        // update retries on conflict, so concurrent refreshes of different sources do not
        // overwrite each other's entries.
        _progress.update { current -> current + (id to message) }
    }

    private fun clearProgress(id: Long) {
        _progress.update { current -> current - id }
    }

    /** Convertit une erreur technique en message utilisateur propre et sûr. */
    internal fun Throwable.toUserError(): Exception = when (this) {
        is SourceException -> this
        is XtreamException -> SourceException(message ?: "Erreur Xtream", this)
        is UnknownHostException -> SourceException("Serveur introuvable : vérifiez l'adresse", this)
        is SocketTimeoutException -> SourceException("Le serveur ne répond pas (délai dépassé)", this)
        is SSLException -> SourceException(
            "Erreur de connexion sécurisée (HTTPS). Essayez l'adresse en http:// si le serveur ne gère pas HTTPS.",
            this,
        )
        is IOException -> SourceException("Erreur réseau : ${Redactor.redact(message ?: javaClass.simpleName)}", this)
        else -> SourceException(Redactor.redact(message ?: javaClass.simpleName), this)
    }

    private suspend fun fetchVodInfo(sourceId: Long, streamId: String): XtreamVodInfo? =
        withContext(Dispatchers.IO) {
            // Key pairs source and stream, so equal stream ids from different sources never share an
            // entry.
            val key = "$sourceId|$streamId"
            // A hit returns before the source lookup runs.
            synchronized(vodCache) { vodCache[key] }?.let { return@withContext it }

            val source = sourceDao.get(sourceId) ?: throw SourceException("Source supprimée")
            if (source.type != SourceType.XTREAM) return@withContext null

            try {
                val info = xtream.vodInfo(credentials(source), streamId)
                synchronized(vodCache) { vodCache[key] = info }
                info
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                throw e.toUserError()
            }
        }

    private companion object {
        const val BATCH = 500
        const val LANGUAGE_RULES_VERSION = 1
        const val TAG = "SourceRepository"
        const val UNCATEGORIZED = "Sans cat\u00e9gorie"
    }
}
