package com.alvaria.player.data.repository

import android.util.Log
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.ContentKind
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

@Singleton
class SourceRepository @Inject constructor(
    private val sourceDao: SourceDao,
    private val epg: EpgRepository,
    @Named("app") private val appScope: CoroutineScope,
) {
    // Message de progression par identifiant de source en cours de synchronisation.
    private val _progress = MutableStateFlow<Map<Long, String>>(emptyMap())

    /**
     * Rafraîchit passivement la grille EPG des sources activées, uniquement si
     * le cache est absent ou plus vieux que six heures, sauf si [force] est vrai.
     * Ceci n'affecte pas le compte de canaux déjà en base — il alimente
     * simplement le guide programme. Les échecs du téléchargement de l'EPG sont
     * ignorés (un EPG non disponible n'empêche pas de regarder la chaîne).
     * Tourne dans [appScope] : indépendant de l'écran.
     */
    fun refreshEpgInBackground(force: Boolean): Job = appScope.launch {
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
            val counts = withContext(Dispatchers.IO) { buildAdapter(entity).refresh(entity.id) }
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

    private companion object {
        private const val TAG = "SourceRepository"
    }
}
