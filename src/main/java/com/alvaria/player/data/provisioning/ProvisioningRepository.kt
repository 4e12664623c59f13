/*
 * Decides whether this device is activated by fetching a remote JSON file, falling back to a local
 * copy up to seven days old, and publishes the outcome as a StateFlow of ActivationState. Each
 * evaluation runs through check(), under a mutex. It downloads the file, caches the raw text and
 * the server's Date header, picks the next URL, then passes the parsed file, the device's MAC
 * address and key, and a trusted "today" to ProvisioningEvaluator. An Active result syncs the
 * managed playlists into SourceRepository, and NotFound clears them. A coroutine started at
 * construction reruns check() every thirty minutes, and checkIfStale and checkInBackground launch
 * extra runs in the injected scope.
 */
package com.alvaria.player.data.provisioning

import android.content.Context
import android.util.Log
import com.alvaria.player.BuildConfig
import com.alvaria.player.core.device.DeviceIdentityProvider
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.repository.SourceRepository
import com.alvaria.player.data.prefs.SettingsRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

private const val DEFAULT_PROVISIONING_URL = "https://provisioning.example/devices.json"

/**
 * Vérifie l'activation depuis le fichier JSON distant, avec un cache local,
 * et synchronise les playlists gérées dans SourceRepository.
 */
@Singleton
class ProvisioningRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val http: OkHttpClient,
    private val identity: DeviceIdentityProvider,
    private val sources: SourceRepository,
    private val settings: SettingsRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Holds the raw text of the last downloaded file; its modification time is what readCache
     * compares against CACHE_MAX_AGE.
     */
    private val cacheFile = File(context.filesDir, "activation.json")
    /**
     * Stores the highest server date seen so far, as ISO text, so the trusted date does not depend
     * on the local clock alone.
     */
    private val trustedDateFile = File(context.filesDir, "activation-date")
    /**
     * Serialises check(), so runs launched from init, checkIfStale and checkInBackground never
     * interleave their cache writes and state updates.
     */
    private val mutex = Mutex()

    /** Rien n'est vérifié tant qu'aucune URL de fichier n'est configurée. */
    val enabled: Boolean = DEFAULT_PROVISIONING_URL.isNotBlank()

    /**
     * Starts in Checking when enabled, so observers see a pending state until the first check
     * finishes.
     */
    private val _state = MutableStateFlow<ActivationState>(
        if (enabled) ActivationState.Checking else ActivationState.Disabled,
    )
    val state: StateFlow<ActivationState> = _state.asStateFlow()

    /**
     * Used whenever the file gives no contact with an email or WhatsApp value; blank BuildConfig
     * values become null.
     */
    val fallbackContact = Contact(
        whatsapp = BuildConfig.CONTACT_WHATSAPP.ifBlank { null },
        email = BuildConfig.CONTACT_EMAIL.ifBlank { null },
    )

    init {
        if (enabled) {
            // Revérification périodique tant que le scope reste actif.
            scope.launch {
                // The delay comes before each check, so the first periodic run happens thirty
                // minutes after construction; the loop ends only when the scope is cancelled.
                while (true) {
                    delay(RECHECK_INTERVAL)
                    check()
                }
            }
        }
    }

    /** Heure du dernier check ayant obtenu un fichier. */
    @Volatile
    private var lastCheck = 0L

    /** Relance le check si l'intervalle est dépassé depuis le dernier. */
    fun checkIfStale() {
        // Example: while lastCheck is still 0, the difference is the full epoch time in
        // milliseconds, far above 1,800,000, so a check is launched.
        if (enabled && System.currentTimeMillis() - lastCheck > RECHECK_INTERVAL) checkInBackground()
    }

    /** Relance le check en arrière-plan, dans le scope injecté. */
    fun checkInBackground() {
        if (enabled) scope.launch { check() }
    }

    suspend fun check() {
        if (!enabled) return
        mutex.withLock {
            // A device that is already Active stays Active while it is rechecked instead of
            // dropping back to Checking.
            if (_state.value !is ActivationState.Active) {
                _state.value = ActivationState.Checking
            }
            // URL désignée par un fichier précédent, sinon l'URL par défaut.
            val url = settings.load().provisioningUrlOverride ?: DEFAULT_PROVISIONING_URL
            val downloaded = download(url)
            if (downloaded != null) {
                // Only a successful download refreshes the cache and resets its seven-day age.
                saveCache(downloaded.text)
                // saveTrustedDate keeps only a date later than the stored one.
                downloaded.serverDate?.let { saveTrustedDate(it) }
            }
            val file = downloaded?.file ?: readCache()
            if (file == null) {
                _state.value = ActivationState.Unreachable(fallbackContact)
                return
            }
            // Set for both fresh and cached files, so checkIfStale counts from the last time any
            // file was evaluated.
            lastCheck = System.currentTimeMillis()
            // Le fichier peut désigner l'URL des prochains checks (https uniquement).
            file.nextUrl?.trim()?.takeIf { it.startsWith("https://") && it != url }?.let {
                settings.setProvisioningUrlOverride(it)
            }
            val fb = file.contact?.takeIf { it.email != null || it.whatsapp != null }
                ?: fallbackContact
            val identity = this.identity.getIdentity()
            // Without a download, serverDate is null and the evaluator has only the local date and
            // the stored date.
            val trusted = trustedToday(downloaded?.serverDate)
            _state.value = when (val ev = ProvisioningEvaluator.evaluate(file, identity.macAddress, identity.deviceKey, trusted)) {
                is Evaluation.Active -> {
                    // syncManaged returns warnings, which are logged after redaction and kept in
                    // the Active state.
                    val warnings = sources.syncManaged(ev.payload.playlists)
                    for (warning in warnings) Log.w(TAG, Redactor.redact(warning))
                    ActivationState.Active(ev.payload.client, ev.expires, fb, warnings)
                }
                is Evaluation.Expired -> ActivationState.Expired(ev.expires, fb, file.message)
                Evaluation.NotFound -> {
                    // A device missing from the file has its managed playlists cleared by syncing
                    // an empty list; Expired and Invalid leave them as they are.
                    sources.syncManaged(emptyList())
                    ActivationState.NotActivated(fb, file.message)
                }
                Evaluation.Invalid -> ActivationState.NotActivated(fb, file.message)
            }
        }
    }

    /** Fichier téléchargé, son texte brut et la date du header HTTP `Date`. */
    private class Downloaded(val file: ProvisioningFile, val text: String, val serverDate: LocalDate?)

    /** Réponse fraîche uniquement, jamais le cache HTTP. */
    private suspend fun download(url: String): Downloaded? = withContext(Dispatchers.IO) {
        /**
         * A non-2xx status and any exception, including a failure inside parseFile, yield null.
         * The Date header is turned into a local date in the device's time zone.
         */
        try {
            val response = http.newCall(
                Request.Builder().url(url).cacheControl(CacheControl.FORCE_NETWORK).build(),
            ).execute().use { r ->
                if (!r.isSuccessful) {
                    Log.w(TAG, "Fichier d'activation : HTTP ${r.code}")
                    null
                } else {
                    val text = r.body.string()
                    Downloaded(
                        ProvisioningEvaluator.parseFile(text),
                        text,
                        r.headers.getDate("Date")?.toInstant()?.atZone(ZoneId.systemDefault())?.toLocalDate(),
                    )
                }
            }
            response
        } catch (ex: Exception) {
            Log.w(TAG, "Fichier d'activation injoignable : ${ex.javaClass.simpleName}")
            null
        }
    }

    /**
     * check() ignores this Result, so a failed write leaves the previous cache file in place.
     */
    private suspend fun saveCache(text: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching { cacheFile.writeText(text) }
    }

    /** Cache borné à 7 j : au-delà, il est ignoré. */
    private suspend fun readCache(): ProvisioningFile? = withContext(Dispatchers.IO) {
        // Example: a file last modified eight days ago exceeds 604,800,000 ms and is ignored, as
        // is a file whose text no longer parses.
        if (!cacheFile.exists() || System.currentTimeMillis() - cacheFile.lastModified() > CACHE_MAX_AGE) return@withContext null
        runCatching { ProvisioningEvaluator.parseFile(cacheFile.readText()) }.getOrNull()
    }

    /**
     * "Aujourd'hui" fiable, calculé par ProvisioningEvaluator à partir de
     * l'horloge locale, de la date serveur et de la plus haute date déjà vue.
     */
    private fun trustedToday(serverDate: LocalDate?): LocalDate {
        val local = LocalDate.now()
        return ProvisioningEvaluator.trustedToday(local, serverDate, readTrustedDate())
    }

    private fun saveTrustedDate(date: LocalDate) {
        val previous = readTrustedDate()
        // An equal or earlier date returns early, so the stored value only moves forward even if a
        // server reports an older date.
        if (previous != null && !date.isAfter(previous)) return
        runCatching { trustedDateFile.writeText(date.toString()) }
    }

    /**
     * A missing or malformed file gives null.
     */
    private fun readTrustedDate(): LocalDate? =
        runCatching { LocalDate.parse(trustedDateFile.readText().trim()) }.getOrNull()

    private companion object {
        const val TAG = "Provisioning"

        /** Intervalle de revérification périodique. */
        const val RECHECK_INTERVAL = 30 * 60 * 1000L
        // Equals 7 × 86,400,000 ms = 604,800,000 ms.
        const val CACHE_MAX_AGE: Long = 7 * 86_400_000L
    }
}
