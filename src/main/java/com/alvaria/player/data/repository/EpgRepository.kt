package com.alvaria.player.data.repository

import android.util.Log
import android.util.Xml
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.db.AppDatabase
import com.alvaria.player.data.db.EpgProgramEntity
import com.alvaria.player.data.epg.XmltvParser
import java.io.BufferedInputStream
import java.io.InputStream
import java.util.Locale
import java.util.zip.GZIPInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * EPG lifecycle :
 *   - téléchargement XMLTV (gz détecté par son magic),
 *   - parsing en streaming (XmltvParser),
 *   - filtre = uniquement les programmes des chaînes connues, fenêtre -2 h / +36 h,
 *   - remplacement par source (deleteBySource + insert par paquets),
 *   - purge des programmes terminés depuis > 6 h.
 *
 * Lecture : nowNext chaîne par chaîne, currentTitles pour toute une source.
 */
@Singleton
class EpgRepository @Inject constructor(
    db: AppDatabase,
    private val http: OkHttpClient,
) {
    private val epgDao = db.epgDao()
    private val channelDao = db.channelDao()
    private val sourceDao = db.sourceDao()

    private val parser = XmltvParser {
        Xml.newPullParser().apply { setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false) }
    }

    /** Sources dont le rafraîchissement est en cours (évite les doublons). */
    private val _loading = MutableStateFlow<Set<Long>>(emptySet())
    val loading: StateFlow<Set<Long>> = _loading.asStateFlow()

    /**
     * "Maintenant" qui avance, aligné sur la minute. Source de "maintenant" des flux
     * de lecture du repository.
     */
    private val minuteTicker = flow {
        while (true) {
            emit(System.currentTimeMillis())
            // Sleeps until the next minute boundary: at 45,300 ms past the minute the delay is
            // 14,700 ms, so "now" changes once per minute.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
        }
    }

    /** Programmes "maintenant" et "suivant" pour une chaîne. */
    fun nowNext(sourceId: Long, tvgId: String?): Flow<NowNext> {
        // Without an XMLTV id there is nothing to match, so one empty pair is emitted and the
        // database is never queried.
        if (tvgId.isNullOrBlank()) return flowOf(NowNext(null, null))
        return minuteTicker
            .flatMapLatest { now ->
                epgDao.observeNowNext(sourceId, tvgId, now).map { rows ->
                    val first = rows.firstOrNull()
                    // Le premier programme n'est "en cours" que s'il a déjà commencé.
                    val current = first?.takeIf { it.start <= now }
                    // If the first row has not started yet, nothing is current and that row
                    // becomes "next"; otherwise "next" is the second row.
                    NowNext(current, if (current != null) rows.getOrNull(1) else rows.firstOrNull())
                }
            }
            .distinctUntilChanged()
    }

    /**
     * Programme "maintenant" pour toute la source, indexé par identifiant XMLTV de la chaîne,
     * fourni par un seul flux.
     */
    fun currentTitles(sourceId: Long): Flow<Map<String, EpgProgramEntity>> {
        // Each tick replaces the previous query, so only rows for the latest minute are observed.
        return minuteTicker.flatMapLatest { epgDao.observeCurrent(sourceId, it) }
            .map { rows -> rows.associateBy { it.channelId } }
            .distinctUntilChanged()
    }

    /**
     * (Re)charge l'EPG d'une source. Remplacement complet.
     * Retourne le nombre de programmes insérés.
     */
    suspend fun refresh(sourceId: Long, url: String): Result<Int> = withContext(Dispatchers.IO) {
        // A second call for a source already refreshing returns 0 at once (the id is checked and
        // added in one atomic step); the id is removed again in finally, even on failure.
        if (sourceId in _loading.getAndUpdate { it + sourceId }) return@withContext Result.success(0)
        try {
            // Filtrage à l'import : seules les chaînes connues de la source intéressent l'EPG.
            // tvg-id en minuscules -> tvg-id enregistré, pour un appariement insensible à la casse.
            val byTvgId = channelDao.tvgIds(sourceId).associateBy { it.lowercase(Locale.ROOT) }
            // With no known channels nothing is downloaded, existing programs stay and the refresh
            // time is not updated.
            if (byTvgId.isEmpty()) {
                return@withContext Result.success(0)
            }

            val now = System.currentTimeMillis()
            val windowFrom = now - 2 * HOUR
            val windowTo = now + 36 * HOUR

            val request = Request.Builder().url(url).build()
            var inserted = 0
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) error("HTTP ${response.code}")

                // Remplacement complet : on vide d'abord la source.
                epgDao.deleteBySource(sourceId)

                val batch = ArrayList<EpgProgramEntity>(BATCH)
                maybeGunzip(response.body.byteStream()).use { stream ->
                    parser.parse(stream) { programme ->
                        val tvgId = byTvgId[programme.channel.lowercase(Locale.ROOT)] ?: return@parse
                        // Keeps any program overlapping the window, e.g. one that ended 1 h ago is
                        // kept, one that ended 3 h ago is not.
                        if (programme.stop < windowFrom || programme.start > windowTo) return@parse
                        batch += EpgProgramEntity(
                            sourceId = sourceId,
                            channelId = tvgId,
                            start = programme.start,
                            stop = programme.stop,
                            title = programme.title,
                            description = programme.description,
                        )
                        if (batch.size >= BATCH) {
                            // insertAll est suspend et le callback de parse ne l'est pas :
                            // on bloque le temps de l'insertion.
                            runBlocking { epgDao.insertAll(batch) }
                            inserted += batch.size
                            batch.clear()
                        }
                    }
                }
                if (batch.isNotEmpty()) {
                    // Flushes the remainder: 2,350 matching programs give two batches of 1,000,
                    // then 350 here.
                    epgDao.insertAll(batch)
                    inserted += batch.size
                }
            }

            // Uses the time taken before the download, not the end of the import.
            sourceDao.setEpgRefreshed(sourceId, now)
            epgDao.deleteEndedBefore(now - 6 * HOUR)

            Log.i(TAG, "EPG source $sourceId : $inserted programmes")
            Result.success(inserted)
        } catch (t: Exception) {
            Log.w(TAG, "EPG source $sourceId : ${Redactor.redact(t.message)}")
            Result.failure(t)
        } finally {
            _loading.update { it - sourceId }
        }
    }

    /**
     * On se fie au magic number gzip plutôt qu'au Content-Type.
     */
    private fun maybeGunzip(raw: InputStream): InputStream {
        val buffered = BufferedInputStream(raw)
        // mark(2) lets reset rewind the two peeked bytes; on an empty body read returns -1, so the
        // stream is passed through as is.
        buffered.mark(2)
        val b1 = buffered.read()
        val b2 = buffered.read()
        buffered.reset()
        return if (b1 == 0x1F && b2 == 0x8B) GZIPInputStream(buffered, 64 * 1024)
        else buffered
    }

    private companion object {
        const val TAG = "EpgRepository"
        const val BATCH = 1_000
        /**
         * One hour in milliseconds.
         */
        const val HOUR = 3_600_000L
    }
}
