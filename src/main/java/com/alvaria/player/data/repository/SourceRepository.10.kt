package com.alvaria.player.data.repository

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.xtream.XtreamCredentials
import com.alvaria.player.data.xtream.XtreamException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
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
    private val cipher: CredentialCipher,
    private val sourceDao: SourceDao,
    private val storage: ContentStorage,
    private val xtreamRepository: XtreamRepository,
    private val m3uRepository: M3uRepository,
    private val seriesCache: SeriesCache,
    private val vodCache: VodCache,
) {

    private val _progress = MutableStateFlow<Map<Long, String>>(emptyMap())
    /** État de rafraîchissement par source (id -> message court). */
    val progress: Flow<Map<Long, String>> = _progress

    /** Charge une source pour l'édition (credentials déchiffrés à la demande). */
    suspend fun editable(id: Long): EditableSource? {
        val e = sourceDao.get(id) ?: return null
        return EditableSource(
            id = e.id,
            name = e.name,
            type = e.type,
            url = runCatching { cipher.decryptOrNull(e.encryptedUrl) }.getOrNull(),
            fileUri = e.fileUri,
            server = e.server,
            username = e.username,
            password = if (e.type == SourceType.XTREAM) {
                // A decryption failure yields null instead of failing the whole load; the password
                // is decrypted only for XTREAM.
                runCatching { cipher.decryptOrNull(e.encryptedPassword) }.getOrNull()
            } else {
                null
            },
            epgUrl = runCatching { cipher.decryptOrNull(e.encryptedEpgUrl) }.getOrNull(),
            epgEnabled = e.epgEnabled,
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
                    host = Redactor.hostOnly(edit.url),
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
                    host = Redactor.hostOnly(creds.server),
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
            sourceDao.update(current.copy(errorMessage = error.message))
        }
    }

    /**
     * Lit une brique facultative du contenu (VOD/séries) sans faire échouer
     * l'appelant : en cas d'erreur, une liste vide est renvoyée et le motif
     * (passé par [Redactor]) reste visible dans logcat.
     */
    private suspend fun <T> optional(block: suspend () -> List<T>): List<T> =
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
    private fun Throwable.toUserError(): Exception = when (this) {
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

    private companion object {
        const val TAG = "SourceRepository"
    }
}
