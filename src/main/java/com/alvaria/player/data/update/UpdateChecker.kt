package com.alvaria.player.data.update

import android.util.Log
import com.alvaria.player.BuildConfig
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Vérifie si une version plus récente est disponible, en lisant un `version.json` distant.
 *
 * La dernière version détectée est exposée sous forme de [StateFlow] pour que l'UI réagisse
 * sans avoir à interroger le réseau elle-même.
 *
 * Garde-fous :
 *  • URL du version.json vide → on ne fait rien.
 *  • URL de téléchargement non HTTPS → on refuse le JSON (cf. [parse]).
 *  • Les erreurs réseau sont journalisées puis ignorées (cf. [check]).
 */
@Singleton
class UpdateChecker @Inject constructor(
    private val http: OkHttpClient,
    private val scope: CoroutineScope,
) {

    private companion object {
        const val TAG = "UpdateChecker"
    }

    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /** Non-null quand une version plus récente a été détectée. */
    private val _available = MutableStateFlow<UpdateInfo?>(null)
    val available: StateFlow<UpdateInfo?> = _available.asStateFlow()

    /** Moment de la dernière vérification, en ms (0 = jamais). */
    @Volatile private var lastCheck: Long = 0L

    /**
     * Lance une vérification en arrière-plan.
     * No-op si l'URL du version.json est vide, ou si une vérification a déjà eu lieu dans les 6 dernières heures.
     * Les erreurs réseau sont absorbées par [check].
     */
    fun checkInBackground(force: Boolean = false) {
        if ("https://updates.example/download/version.json".isBlank()) return
        // Durée minimale entre deux vérifications : 6 heures.
        if (!force && System.currentTimeMillis() - lastCheck < 6 * 60 * 60 * 1000L) return
        scope.launch { check() }
    }

    /**
     * Vérifie immédiatement (réseau réel) et met à jour [available]. Retourne l'[UpdateInfo] ou null si l'appli est déjà à jour ou en cas d'erreur réseau.
     */
    suspend fun check(): UpdateInfo? = withContext(Dispatchers.IO) {
        if ("https://updates.example/download/version.json".isBlank()) return@withContext null
        // Stamped before the request, so a failed or non-2xx check still starts the six-hour wait.
        lastCheck = System.currentTimeMillis()
        try {
            val request = Request.Builder()
                .url("https://updates.example/download/version.json")
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build()
            http.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val info = parse(resp.body.string())
                // An invalid file or a version not newer clears any earlier detection back to
                // null.
                _available.value = info?.takeIf { isNewer(it) }
                _available.value
            }
        } catch (e: Exception) {
            Log.i(TAG, "Vérification des mises à jour impossible : ${e.javaClass.simpleName}")
            null
        }
    }

    /** Décode et valide le version.json ; accepte uniquement les URL de téléchargement en HTTPS. */
    internal fun parse(text: String): UpdateInfo? {
        // Malformed JSON gives null rather than throwing; unknown keys are ignored.
        val info = runCatching { json.decodeFromString<UpdateInfo>(text) }.getOrNull() ?: return null
        return info.takeIf { it.url.startsWith("https://") }
    }

    /** Plus récente que le code de version de l'appli. */
    private fun isNewer(info: UpdateInfo): Boolean = info.versionCode > BuildConfig.VERSION_CODE
}
