package com.alvaria.player.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.alvaria.player.data.model.SourceType

/**
 * The playlist URL, the Xtream password and the EPG URL are stored encrypted (CredentialCipher).
 */
@Entity(tableName = "sources")
data class SourceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val type: SourceType,
    val encryptedUrl: String? = null,
    val fileUri: String? = null,
    val server: String? = null,
    val username: String? = null,
    val encryptedPassword: String? = null,
    val encryptedEpgUrl: String? = null,
    val displayHost: String? = null,
    val epgEnabled: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val lastRefreshAt: Long? = null,
    val lastEpgRefreshAt: Long? = null,
    val lastError: String? = null,
    val liveCount: Int = 0,
    val movieCount: Int = 0,
    val seriesCount: Int = 0,
    val expiresAt: Long? = null,
    val managedKey: String? = null,
    val managedHash: String? = null,
) {
    /** Sources pushed by the activation payload carry a managed key. */
    val isManaged: Boolean get() = managedKey != null
}
