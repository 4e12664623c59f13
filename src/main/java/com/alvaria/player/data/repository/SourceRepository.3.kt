package com.alvaria.player.data.repository

import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.m3u.M3uUrlCredentials
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.provisioning.ManagedPlaylist
import com.alvaria.player.data.xtream.XtreamCredentials
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.text.Charsets
import kotlinx.serialization.json.Json

@Singleton
class SourceRepository @Inject constructor(
    private val sourceDao: SourceDao,
    private val cipher: CredentialCipher,
) {
    /** JSON des playlists gérées (les champs par défaut sont encodés). */
    private val managedJson = Json { encodeDefaults = true }

    /** Crée une source locale depuis une entrée envoyée par le portail (Xtream ou M3U selon le type). */
    private suspend fun addManaged(p: ManagedPlaylist, managedKey: String, hash: String): Result<Long> {
        // A blank or whitespace-only EPG URL is stored as null, not encrypted.
        val epg = cipher.encryptOrNull(p.epgUrl?.trim()?.takeIf { it.isNotEmpty() })
        return if (p.type.lowercase() == "xtream") {
            // The username is trimmed but the password is kept exactly as sent.
            val credentials = XtreamCredentials(p.server.orEmpty(), p.username.orEmpty().trim(), p.password.orEmpty())
            // If authentication fails, addManaged returns at once and nothing is stored.
            val account = authenticateWithFallback(credentials).getOrElse { return Result.failure(it.toUserError()) }
            val entity = SourceEntity(
                name = p.name.trim(),
                type = com.alvaria.player.data.model.SourceType.XTREAM,
                xtreamServer = credentials.server,
                xtreamUsername = credentials.username,
                xtreamPassword = cipher.encrypt(credentials.password),
                epgUrl = epg,
                providerHost = Redactor.hostOnly(credentials.server),
                managedKey = managedKey,
                managedHash = hash,
                expiresAt = account.expiresAtEpochSec?.times(1000),
            )
            add(entity)
        } else {
            val url = p.url?.trim().orEmpty()
            // Only "://" is checked, so any scheme passes.
            if (!url.contains("://")) {
                Result.failure(SourceException("Adresse de liste invalide"))
            } else {
                val entity = SourceEntity(
                    name = p.name.trim(),
                    type = com.alvaria.player.data.model.SourceType.M3U_URL,
                    url = cipher.encrypt(url),
                    epgUrl = epg,
                    providerHost = Redactor.hostOnly(url),
                    managedKey = managedKey,
                    managedHash = hash,
                )
                val direct = add(entity)
                if (direct.isSuccess) return direct

                // Un lien Xtream est souvent fourni sous forme M3U. Si l'ajout direct
                // échoue, on retente via l'API Xtream avec les identifiants de l'URL.
                val converted = M3uUrlCredentials.split(url)
                    ?: return direct
                val asXtream = p.copy(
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
    private suspend fun updateManaged(current: SourceEntity, p: ManagedPlaylist, hash: String): Result<Unit> {
        val incomingIsXtream = p.type.equals("xtream", true)
        val currentIsXtream = current.type == com.alvaria.player.data.model.SourceType.XTREAM
        // Même type : mise à jour sur place, puis enregistrement du nouveau hash.
        if (incomingIsXtream == currentIsXtream) {
            val r = update(
                EditableSource(
                    id = current.id,
                    name = p.name.trim(),
                    type = current.type,
                    url = p.url?.trim(),
                    server = p.server,
                    username = p.username,
                    password = p.password,
                    epgUrl = p.epgUrl,
                    epgEnabled = current.epgEnabled,
                ),
            )
            // The new hash is saved only after a successful update. The row is read again so the
            // hash is written on top of the changes update just saved.
            if (r.isSuccess) sourceDao.get(current.id)?.let { sourceDao.update(it.copy(managedHash = hash)) }
            return r
        }
        // Le type change (Xtream <-> M3U) : on supprime puis recrée la source.
        delete(current.id)
        // The old source is deleted before the new one is added, so if addManaged fails, neither
        // source remains. The !! throws if the current source has no managedKey.
        return addManaged(p, current.managedKey!!, hash).map { }
    }

    /**
     * Each byte becomes two lowercase hex digits, so the result is always 64 characters.
     */
    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    private companion object
}
