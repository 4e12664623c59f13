package com.alvaria.player.data.repository

import android.content.Context
import android.net.Uri
import android.util.Log
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.prefs.AppSettings
import com.alvaria.player.data.prefs.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class SourceRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val cipher: CredentialCipher,
    private val settings: SettingsRepository,
    private val http: OkHttpClient,
) {

    private companion object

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
                    Log.i("SourceRepository", "User-agent accepté par le serveur : $agent")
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

}
