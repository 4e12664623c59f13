package com.alvaria.player.data.repository

import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.prefs.AppSettings
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.provisioning.ManagedPlaylist
import com.alvaria.player.data.xtream.XtreamAccount
import com.alvaria.player.data.xtream.XtreamClient
import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

@Singleton
class SourceRepository @Inject constructor(
    private val xtream: XtreamClient,
    private val settings: SettingsRepository,
    private val sourceDao: SourceDao,
    private val managedJson: Json
) {

    private companion object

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
}
