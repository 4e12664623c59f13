/*
 * Keeps the player's settings in a DataStore of preferences and exposes them as typed AppSettings.
 * Every write goes through the private edit wrapper, and each DataStore emission is mapped by
 * toSettings into the settings StateFlow. That flow is what current and tmdbKey read. The TMDB key
 * is encrypted with the injected cipher before storage and decrypted only on read.
 */
package com.alvaria.player.data.prefs

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.alvaria.player.core.crypto.CredentialCipher

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Persistence for user/app settings on top of DataStore Preferences.
 *
 * [settings] is a hot [StateFlow] started eagerly with default values. [current] gives a
 * synchronous snapshot. Mutations are `suspend`.
 */
@Singleton
class SettingsRepository @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val cipher: CredentialCipher,
    scope: CoroutineScope,
) {
    /**
     * Eager sharing starts collecting when the repository is built. Until DataStore emits, the
     * value is a plain AppSettings() with defaults. After that, every successful edit re-emits
     * through toSettings.
     */
    val settings: StateFlow<AppSettings> = dataStore.data
        .map { it.toSettings() }
        .stateIn(scope, SharingStarted.Eagerly, AppSettings())

    /** Synchronous snapshot of the most recently loaded settings. */
    val current: AppSettings get() = settings.value

    /**
     * Reads DataStore directly instead of the StateFlow, so the result never falls back to
     * AppSettings() defaults while the eager collector is still waiting for its first emission.
     */
    suspend fun load(): AppSettings = dataStore.data.first().toSettings()

    suspend fun setUserAgent(value: String) = edit {
        // A blank value resets to the default agent.
        it[Keys.USER_AGENT] = value.trim().ifEmpty { AppSettings.DEFAULT_USER_AGENT }
    }

    suspend fun setBufferSeconds(value: Int) = edit {
        // Clamps rather than rejects: a value above MAX_BUFFER_SECONDS is stored as
        // MAX_BUFFER_SECONDS, and a value below MIN_BUFFER_SECONDS is stored as the minimum.
        it[Keys.BUFFER] = value.coerceIn(AppSettings.MIN_BUFFER_SECONDS, AppSettings.MAX_BUFFER_SECONDS)
    }

    /**
     * Enums are stored by their constant name, so renaming a constant makes the stored value fall
     * back to the default in enumOr.
     */
    suspend fun setThemeMode(value: ThemeMode) = edit { it[Keys.THEME] = value.name }

    suspend fun setDynamicColor(value: Boolean) = edit { it[Keys.DYNAMIC_COLOR] = value }

    suspend fun setAspectMode(value: AspectMode) = edit { it[Keys.ASPECT] = value.name }

    suspend fun setLiveFormat(value: LiveFormat) = edit { it[Keys.LIVE_FORMAT] = value.name }

    suspend fun setAutoReconnect(value: Boolean) = edit { it[Keys.AUTO_RECONNECT] = value }

    suspend fun setRefreshEpgOnStart(value: Boolean) = edit { it[Keys.EPG_ON_START] = value }

    /**
     * There is no clear path here; the home source reads as null only while the key has never been
     * written.
     */
    suspend fun setHomeSource(id: Long) = edit { it[Keys.HOME_SOURCE] = id }

    suspend fun setFrenchOnly(value: Boolean) = edit { it[Keys.FRENCH_ONLY] = value }
    suspend fun setLanguageVersion(value: Int) = edit { it[Keys.LANGUAGE_VERSION] = value }

    /** Override of the provisioning endpoint. */
    suspend fun setProvisioningUrlOverride(url: String) = edit { it[Keys.PROVISIONING_URL] = url }

    /** null or blank clears the key; otherwise the key is stored encrypted. */
    suspend fun setTmdbKey(plain: String?) {
        // Encryption runs before the DataStore transaction starts. For example, "  " trims to
        // empty and becomes null, so the stored key is removed instead of an encrypted blank being
        // written.
        val encrypted = plain?.trim()?.takeIf { it.isNotEmpty() }?.let(cipher::encrypt)
        edit {
            if (encrypted == null) it.remove(Keys.TMDB_KEY) else it[Keys.TMDB_KEY] = encrypted
        }
    }

    /** Decrypted TMDB key, or null when unset/undecryptable. */
    fun tmdbKey(): String? = current.tmdbKeyEncrypted
        ?.let { runCatching { cipher.decrypt(it) }.getOrNull() }

    /**
     * Each setter is a single atomic DataStore read-modify-write, and it returns only after the
     * change is persisted.
     */
    private suspend fun edit(block: (MutablePreferences) -> Unit) {
        dataStore.edit { block(it) }
    }

    /**
     * Missing keys fall back to per-field defaults. The buffer default comes from a fresh
     * AppSettings() so it matches the StateFlow's initial value.
     */
    private fun Preferences.toSettings(): AppSettings = AppSettings(
        userAgent = this[Keys.USER_AGENT] ?: AppSettings.DEFAULT_USER_AGENT,
        bufferSeconds = this[Keys.BUFFER] ?: AppSettings().bufferSeconds,
        themeMode = enumOr(this[Keys.THEME], ThemeMode.DARK),
        dynamicColor = this[Keys.DYNAMIC_COLOR] ?: false,
        aspectMode = enumOr(this[Keys.ASPECT], AspectMode.FIT),
        liveFormat = enumOr(this[Keys.LIVE_FORMAT], LiveFormat.TS),
        autoReconnect = this[Keys.AUTO_RECONNECT] ?: true,
        refreshEpgOnStart = this[Keys.EPG_ON_START] ?: true,
        homeSourceId = this[Keys.HOME_SOURCE],
        frenchOnly = this[Keys.FRENCH_ONLY] ?: true,
        languageVersion = this[Keys.LANGUAGE_VERSION] ?: 0,
        tmdbKeyEncrypted = this[Keys.TMDB_KEY],
        provisioningUrlOverride = this[Keys.PROVISIONING_URL],
    )

    /**
     * An unknown stored name, such as "foo", makes enumValueOf throw; runCatching turns that into
     * null, and the fallback is returned.
     */
    private inline fun <reified T : Enum<T>> enumOr(name: String?, fallback: T): T =
        name?.let { runCatching { enumValueOf<T>(it) }.getOrNull() } ?: fallback

    /**
     * These strings identify the values on disk, so renaming one leaves the old stored value
     * unread and the field reverts to its default.
     */
    private object Keys {
        val USER_AGENT = stringPreferencesKey("user_agent")
        val BUFFER = intPreferencesKey("buffer_seconds")
        val THEME = stringPreferencesKey("theme")
        val DYNAMIC_COLOR = booleanPreferencesKey("dynamic_color")
        val ASPECT = stringPreferencesKey("aspect")
        val LIVE_FORMAT = stringPreferencesKey("live_format")
        val AUTO_RECONNECT = booleanPreferencesKey("auto_reconnect")
        val EPG_ON_START = booleanPreferencesKey("epg_on_start")
        val HOME_SOURCE = longPreferencesKey("home_source")
        val FRENCH_ONLY = booleanPreferencesKey("french_only")
        val LANGUAGE_VERSION = intPreferencesKey("language_version")
        val TMDB_KEY = stringPreferencesKey("tmdb_key")
        val PROVISIONING_URL = stringPreferencesKey("provisioning_url")
    }
}
