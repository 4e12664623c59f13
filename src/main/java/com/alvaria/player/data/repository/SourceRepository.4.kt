package com.alvaria.player.data.repository

import android.content.Intent
import android.net.Uri
import com.alvaria.player.core.crypto.CredentialCipher
import com.alvaria.player.data.db.SourceDao
import com.alvaria.player.data.db.SourceEntity
import com.alvaria.player.data.model.SourceType
import com.alvaria.player.data.xtream.XtreamClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import android.content.Context

@Singleton
class SourceRepository @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val cipher: CredentialCipher,
    internal val xtream: XtreamClient,
    private val appScope: CoroutineScope,
    internal val sourceDao: SourceDao,
) {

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

    private companion object
}
