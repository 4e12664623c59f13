/*
 * Owns a single ExoPlayer and drives it for one PlayableItem at a time, publishing playback state
 * as a StateFlow for the UI. play() resolves the stream URL off the shared scope, configures the
 * shared OkHttp data source with the item's user agent and referrer, then loads the media item at
 * its saved resume position. A Player.Listener feeds buffering, track, size and error changes back
 * into the state, and errors either retry with exponential backoff or become a user-facing
 * message. A 15-second loop and the transitions in play(), stop() and playback end store resume
 * positions for movies and episodes, and a network callback retries a failed stream when
 * connectivity returns.
 */
package com.alvaria.player.player

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import com.alvaria.player.core.util.Redactor
import com.alvaria.player.data.model.ContentKind
import com.alvaria.player.data.model.PlayableItem
import com.alvaria.player.data.prefs.AspectMode
import com.alvaria.player.data.prefs.SettingsRepository
import com.alvaria.player.data.repository.ChannelRepository
import com.alvaria.player.data.repository.LibraryRepository
import com.alvaria.player.data.repository.SourceRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient

/**
 * Singleton, so the player instance, reconnect counter and network callback registration are
 * shared by every screen that injects it; all player calls run on the main dispatcher through
 * scope.
 */
@Singleton
class PlayerManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @Named("stream") private val okHttp: OkHttpClient,
    private val settings: SettingsRepository,
    private val sources: SourceRepository,
    private val channels: ChannelRepository,
    private val library: LibraryRepository,
) {
    /**
     * SupervisorJob keeps one failed child, such as a repository call, from cancelling the other
     * jobs; Main.immediate runs launches already on the main thread without an extra dispatch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow(PlayerUiState())
    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    private val _player = MutableStateFlow<ExoPlayer?>(null)
    val player: StateFlow<ExoPlayer?> = _player.asStateFlow()

    /**
     * Buffer setting the current player was built with; ensurePlayer compares it to the setting to
     * decide whether the player must be rebuilt.
     */
    private var playerBufferSeconds: Int = -1
    /**
     * Last resolved URL, kept so live reconnects and retries can reload the same stream without
     * resolving it again.
     */
    private var currentUrl: String? = null
    private var reconnectJob: Job? = null
    private var playJob: Job? = null
    private var progressJob: Job? = null
    private var networkCallbackRegistered = false

    /**
     * One factory shared by every player built here, so the user agent and Referer set in play()
     * apply to the player's later HTTP requests.
     */
    private val httpFactory = OkHttpDataSource.Factory(okHttp)

    fun play(item: PlayableItem) {
        playJob?.cancel()
        reconnectJob?.cancel()
        // Must run before the state update below, because saveProgress reads the item from the
        // state and would otherwise store the old position under the new item.
        saveProgress()
        // The outgoing stream stops now, so it neither plays nor saves its position under the new
        // item while that item's URL resolves.
        progressJob?.cancel()
        _player.value?.apply {
            stop()
            clearMediaItems()
        }

        _state.update {
            it.copy(
                item = item,
                isBuffering = true,
                error = null,
                errorDetail = null,
                reconnectAttempt = 0,
                audioTracks = emptyList(),
                subtitleTracks = emptyList(),
                aspectMode = if (it.item == null) settings.current.aspectMode else it.aspectMode,
            )
        }

        playJob = scope.launch {
            val url = try {
                sources.resolveStreamUrl(item)
            } catch (e: CancellationException) {
                // Rethrown so that a newer play() or stop() cancelling this job does not show up
                // as a resolution error.
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(isBuffering = false, error = e.message ?: "Impossible de préparer la lecture", errorDetail = e.javaClass.simpleName)
                }
                return@launch
            }
            currentUrl = url
            val exo = ensurePlayer()
            // Set before setMediaItem and prepare so the first request of the new stream already
            // carries these headers; with no referrer the defaults are cleared, so a previous
            // item's Referer is not reused.
            httpFactory.setUserAgent(item.userAgent ?: settings.current.userAgent)
            httpFactory.setDefaultRequestProperties(
                item.referrer?.let { mapOf("Referer" to it) } ?: emptyMap(),
            )

            val mediaItem = buildMediaItem(item, url)
            val resume = library.resumePosition(item)
            // A positive saved position starts playback there; zero or less starts from the
            // default position.
            if (resume > 0) {
                exo.setMediaItem(mediaItem, resume)
            } else {
                exo.setMediaItem(mediaItem)
            }
            exo.prepare()
            exo.playWhenReady = true
            library.recordPlay(item)
            startService()
            startProgressTracking()
        }
    }

    fun togglePlayPause() {
        val exo = _player.value ?: return
        // While an error is shown, the button acts as a retry instead of play or pause.
        if (_state.value.error != null) {
            retryNow()
            return
        }
        // Buffering with play requested counts as playing, so the button pauses it too.
        if (exo.isPlaying || (exo.playWhenReady && exo.playbackState == Player.STATE_BUFFERING)) {
            exo.pause()
        } else {
            // A stopped or failed player is in STATE_IDLE and must be prepared again before play()
            // has any effect.
            if (exo.playbackState == Player.STATE_IDLE) exo.prepare()
            if (_state.value.item?.isLive == true && exo.isCurrentMediaItemLive) {
                // After a pause on live content, playback resumes at the live edge instead of from
                // the stale paused position.
                exo.seekToDefaultPosition()
            }
            exo.play()
        }
    }

    fun seekBy(deltaMs: Long) {
        val exo = _player.value ?: return
        if (!exo.isCurrentMediaItemSeekable) return
        // Unknown duration leaves the upper bound open; for example position 5000 with delta
        // -10000 clamps to 0.
        val duration = exo.duration.takeIf { it != C.TIME_UNSET } ?: Long.MAX_VALUE
        exo.seekTo((exo.currentPosition + deltaMs).coerceIn(0, duration))
    }

    fun seekTo(positionMs: Long) {
        _player.value?.seekTo(positionMs)
    }

    fun next() = zap(forward = true)
    fun previous() = zap(forward = false)

    private fun zap(forward: Boolean) {
        val current = _state.value.item ?: return
        scope.launch {
            // A null neighbour leaves the current item playing; otherwise the full play() path
            // runs, including saving progress for the current item.
            channels.neighbor(current, forward)?.let { play(it) }
        }
    }

    fun retryNow() {
        reconnectJob?.cancel()
        val exo = _player.value ?: return
        val item = _state.value.item ?: return
        _state.update { it.copy(error = null, errorDetail = null, reconnectAttempt = 0) }
        if (item.isLive) {
            // Live streams get a fresh media item and jump to the live edge; on-demand items
            // prepare again at their current position.
            currentUrl?.let { exo.setMediaItem(buildMediaItem(item, it)) }
            exo.seekToDefaultPosition()
        }
        exo.prepare()
        exo.playWhenReady = true
    }

    fun stop() {
        playJob?.cancel()
        reconnectJob?.cancel()
        progressJob?.cancel()
        saveProgress()
        _player.value?.apply {
            stop()
            clearMediaItems()
        }
        currentUrl = null
        // Resets everything except the aspect mode; the player instance itself is kept and reused
        // by the next play().
        _state.value = PlayerUiState(aspectMode = _state.value.aspectMode)
        context.stopService(Intent(context, PlaybackService::class.java))
    }

    fun setAspectMode(mode: AspectMode) {
        _state.update { it.copy(aspectMode = mode) }
    }

    fun cycleAspectMode() {
        val modes = AspectMode.entries
        // Modulo wraps from the last entry back to the first.
        val next = modes[(modes.indexOf(_state.value.aspectMode) + 1) % modes.size]
        setAspectMode(next)
    }

    fun selectTrack(option: TrackOption) {
        val exo = _player.value ?: return
        // Re-enables the track type first, since disableSubtitles may have turned text off, then
        // pins the chosen track within its group.
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(option.type, false)
            .setOverrideForType(TrackSelectionOverride(option.group.mediaTrackGroup, option.trackIndex))
            .build()
    }

    fun disableSubtitles() {
        val exo = _player.value ?: return
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()
    }

    fun currentPosition(): Long = _player.value?.currentPosition ?: 0L
    /**
     * Unknown or non-positive durations, including C.TIME_UNSET, report 0.
     */
    fun duration(): Long = _player.value?.duration?.takeIf { it > 0 } ?: 0L
    fun isSeekable(): Boolean = _player.value?.let { it.isCurrentMediaItemSeekable && !it.isCurrentMediaItemLive } == true

    // ---- internals -----------------------------------------------------

    private fun ensurePlayer(): ExoPlayer {
        val desiredBuffer = settings.current.bufferSeconds
        val existing = _player.value
        if (existing != null) {
            // The player is only rebuilt when the buffer setting changed since it was created; the
            // old one is detached from the listener and released before the new instance is
            // published.
            if (desiredBuffer == playerBufferSeconds) return existing
            existing.removeListener(listener)
            existing.release()
        }
        val exo = createPlayer(desiredBuffer)
        playerBufferSeconds = desiredBuffer
        // Publishing the new instance lets observers of player rebind their views to it.
        _player.value = exo
        registerNetworkCallback()
        return exo
    }

    private fun createPlayer(bufferSeconds: Int): ExoPlayer {
        val bufferMs = bufferSeconds * 1000
        // Buffer sizes follow the setting with floors; for example 30 s gives min 15000 ms and max
        // 30000 ms, while 4 s gives min 3000 ms and max 5000 ms.
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs = */ (bufferMs / 2).coerceAtLeast(3000),
                /* maxBufferMs = */ bufferMs.coerceAtLeast(5000),
                /* bufferForPlaybackMs = */ 1500,
                /* bufferForPlaybackAfterRebufferMs = */ 3000,
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()

        // Flags let the MPEG-TS extractor start from keyframes that are not IDR frames and detect
        // access units, and constant-bitrate seeking makes files without a seek index seekable.
        val extractors = DefaultExtractorsFactory()
            .setTsExtractorFlags(
                DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES or
                    DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS,
            )
            .setConstantBitrateSeekingEnabled(true)

        val mediaSourceFactory = DefaultMediaSourceFactory(
            DefaultDataSource.Factory(context, httpFactory),
            extractors,
        )

        val renderers = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)

        val exo = ExoPlayer.Builder(context, renderers)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_NETWORK)
            .setSeekBackIncrementMs(10_000)
            .setSeekForwardIncrementMs(10_000)
            .build()

        exo.addListener(listener)
        // Prefers audio tracks in the device language when a stream offers several.
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setPreferredAudioLanguage(Locale.getDefault().language)
            .build()
        return exo
    }

    private fun buildMediaItem(item: PlayableItem, url: String): MediaItem {
        // HLS is flagged from the URL or container extension; otherwise the MIME type stays unset
        // and the media source factory infers the format from the URI.
        val mime = when {
            url.lowercase().contains(".m3u8") -> MimeTypes.APPLICATION_M3U8
            item.containerExt.equals("m3u8", ignoreCase = true) -> MimeTypes.APPLICATION_M3U8
            else -> null
        }
        val builder = MediaItem.Builder()
            .setUri(url)
            .setMediaId(item.key)
        mime?.let(builder::setMimeType)
        builder.setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(item.title)
                .setSubtitle(item.subtitle)
                .setArtworkUri(item.logoUrl?.let(Uri::parse))
                .setIsPlayable(true)
                .build(),
        )
        if (item.isLive) {
            builder.setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setMaxPlaybackSpeed(1.02f)
                    .build(),
            )
        }
        return builder.build()
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Buffering follows every playback state, so it also clears on ready, ended and idle.
            _state.update { it.copy(isBuffering = playbackState == Player.STATE_BUFFERING) }
            when (playbackState) {
                Player.STATE_READY -> {
                    reconnectJob?.cancel()
                    // Reaching ready ends any pending reconnect and resets the attempt counter, so
                    // the next failure starts the backoff at 1 second again.
                    _state.update { it.copy(error = null, reconnectAttempt = 0) }
                }
                Player.STATE_ENDED -> if (_state.value.item?.isLive == true) {
                    // A live stream should never end, so an end is treated as a dropped
                    // connection.
                    scheduleReconnect("fin de flux inattendue")
                } else {
                    saveProgress()
                }
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _state.update { it.copy(isPlaying = isPlaying) }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.w(TAG, "Erreur de lecture ${error.errorCodeName} : ${Redactor.redact(error.message)}")
            val exo = _player.value ?: return
            when {
                error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                    // Falling behind the live window is recovered by jumping to the live edge,
                    // without counting a reconnect attempt.
                    exo.seekToDefaultPosition()
                    exo.prepare()
                }
                settings.current.autoReconnect && isRetryable(error) -> {
                    scheduleReconnect(error.errorCodeName)
                }
                else -> _state.update {
                    it.copy(
                        isBuffering = false,
                        error = describe(error),
                        errorDetail = detail(error),
                        reconnectAttempt = 0,
                    )
                }
            }
        }

        override fun onTracksChanged(tracks: Tracks) = updateTracks(tracks)

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            _state.update { it.copy(videoSize = videoSize) }
        }
    }

    private fun scheduleReconnect(reason: String) {
        // An error arriving while a reconnect is already waiting does not schedule a second one or
        // advance the counter.
        if (reconnectJob?.isActive == true) return
        val attempt = _state.value.reconnectAttempt + 1
        if (attempt > MAX_RECONNECT_ATTEMPTS) {
            _state.update {
                it.copy(
                    isBuffering = false,
                    error = "Flux interrompu. Reconnexion impossible après $MAX_RECONNECT_ATTEMPTS tentatives.",
                    reconnectAttempt = 0,
                )
            }
            return
        }
        // Backoff doubles from 1 s: attempt 1 waits 1000 ms, 3 waits 4000 ms, 5 waits 16000 ms,
        // and attempts 6 to 10 are capped at 30000 ms.
        val delayMs = (1000L shl (attempt - 1)).coerceAtMost(30_000L)
        Log.i(TAG, "Reconnexion $attempt/$MAX_RECONNECT_ATTEMPTS dans ${delayMs}ms ($reason)")
        _state.update { it.copy(reconnectAttempt = attempt, isBuffering = true) }
        reconnectJob = scope.launch {
            delay(delayMs)
            val exo = _player.value ?: return@launch
            val item = _state.value.item ?: return@launch
            // Live items reload the media item from currentUrl; on-demand items prepare again at
            // their current position.
            if (item.isLive) currentUrl?.let { exo.setMediaItem(buildMediaItem(item, it)) }
            exo.prepare()
            exo.playWhenReady = true
        }
    }

    private fun isRetryable(error: PlaybackException): Boolean {
        val code = error.errorCode
        val item = _state.value.item ?: return false
        // This is the count before scheduleReconnect increments it, so attempt < 3 allows three
        // reconnects for on-demand items.
        val attempt = _state.value.reconnectAttempt
        // Source-level codes are checked first, so on live they succeed before the stricter
        // bad-HTTP-status rule is reached.
        val source = code in PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED..PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ||
            code == PlaybackException.ERROR_CODE_IO_UNSPECIFIED || code == PlaybackException.ERROR_CODE_TIMEOUT
        if (!item.isLive) {
            // VOD: a few retries for transient network errors, no more.
            return source && attempt < 3
        }
        return when {
            source -> true
            code == PlaybackException.ERROR_CODE_UNSPECIFIED -> true
            // This must stay ahead of the 2000..2999 range; otherwise a bad HTTP status would retry
            // without limit on live.
            code == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> attempt < 2
            code in 2000..2999 -> true
            code in 3000..3999 -> true
            else -> false
        }
    }

    private fun detail(error: PlaybackException): String {
        val http = run {
            var status: Int? = null
            var cause: Throwable? = error.cause
            while (cause != null && status == null) {
                // Takes the status of the first InvalidResponseCodeException found walking the
                // cause chain outward from the error.
                if (cause is HttpDataSource.InvalidResponseCodeException) status = cause.responseCode
                cause = cause.cause
            }
            status
        }
        // Deepest cause in the chain; it is only reported when it is not the error itself.
        val root = generateSequence(error as Throwable) { it.cause }.last()
        // Joins the parts that exist with " · ", for example the code name, "HTTP 403", then the
        // root cause class and its redacted message cut to 160 characters.
        return listOfNotNull(
            error.errorCodeName,
            http?.let { "HTTP $it" },
            root.takeIf { it !== error }?.let { "${it.javaClass.simpleName}: ${Redactor.redact(it.message).take(160)}" },
        ).joinToString(" · ")
    }

    /**
     * Specific codes are matched before the ranges, so connection failures get their own message.
     */
    private fun describe(error: PlaybackException): String = when (error.errorCode) {
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> "Le serveur a refusé la vidéo. Vérifiez votre abonnement ou essayez un autre user-agent (Paramètres)."
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "Vidéo introuvable sur le serveur."
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "Connexion au serveur impossible."
        PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> "Trafic HTTP non autorisé."
        in 3000..3999 ->
            "Format de flux non pris en charge ou flux corrompu."
        in 4000..4999 ->
            "Impossible de décoder ce flux sur cet appareil."
        in 6000..6999 ->
            "Contenu protégé (DRM) non pris en charge."
        else -> "Lecture impossible (${error.errorCodeName})."
    }

    private fun updateTracks(tracks: Tracks) {
        val audio = ArrayList<TrackOption>()
        val subs = ArrayList<TrackOption>()
        // Only audio and text groups are kept; other track types are skipped.
        for (group in tracks.groups) {
            val bucket = when (group.type) {
                C.TRACK_TYPE_AUDIO -> audio
                C.TRACK_TYPE_TEXT -> subs
                else -> continue
            }
            for (i in 0 until group.length) {
                if (!group.isTrackSupported(i)) continue
                bucket += TrackOption(
                    type = group.type,
                    group = group,
                    trackIndex = i,
                    label = trackLabel(group, i, bucket.size + 1),
                    selected = group.isTrackSelected(i),
                )
            }
        }
        _state.update {
            it.copy(
                audioTracks = audio,
                subtitleTracks = subs,
                subtitleSelected = subs.any { option -> option.selected },
            )
        }
    }

    private fun trackLabel(group: Tracks.Group, index: Int, ordinal: Int): String {
        val format = group.getTrackFormat(index)
        // "und" and blank tags count as no language; otherwise the tag is shown in the device's
        // language, capitalised.
        val language = format.language?.takeIf { it != "und" && it.isNotBlank() }
            ?.let { Locale.forLanguageTag(it).getDisplayLanguage(Locale.getDefault()) }
            ?.replaceFirstChar { c -> c.uppercase() }
        // Name falls back from the stream's label, to the language, to a numbered name.
        val title = format.label ?: language ?: "Piste $ordinal"
        val extras = buildList {
            // The language is added only when the label does not already contain it, ignoring
            // case.
            if (format.label != null && language != null && !format.label!!.contains(language, true)) add(language)
            if (group.type == C.TRACK_TYPE_AUDIO && format.channelCount > 2) add("${format.channelCount} canaux")
            // Only the codec family before the first dot is kept; for example "mp4a.40.2" becomes
            // "MP4A", so a 6-channel English track might read "English (6 canaux, MP4A)".
            format.codecs?.substringBefore('.')?.uppercase()?.takeIf { it.isNotBlank() }?.let(::add)
        }
        return if (extras.isEmpty()) title else "$title (${extras.joinToString(", ")})"
    }

    private fun startProgressTracking() {
        progressJob?.cancel()
        // Saves every 15 seconds while the job runs; play() and stop() cancel it and save once
        // themselves.
        progressJob = scope.launch {
            while (isActive) {
                delay(15_000)
                saveProgress()
            }
        }
    }

    private fun saveProgress() {
        val item = _state.value.item ?: return
        // Only movies and series episodes have resume positions; live and other kinds are skipped.
        if (item.kind != ContentKind.MOVIE && item.kind != ContentKind.SERIES_EPISODE) return
        val exo = _player.value ?: return
        val position = exo.currentPosition
        val duration = duration()
        // Without a known duration nothing is saved.
        if (duration <= 0) return
        // Position and duration are read now on the main thread, and only the write is launched,
        // so a later change of item does not alter what is stored.
        scope.launch { library.savePosition(item, position, duration) }
    }

    private fun startService() {
        try {
            context.startService(Intent(context, PlaybackService::class.java))
        } catch (e: IllegalStateException) {
            // Starting the service can be refused while the app is in the background; playback continues regardless.
            Log.w(TAG, "Service de lecture non démarré (application en arrière-plan)")
        }
    }

    private fun registerNetworkCallback() {
        // The callback is registered once for the life of this singleton, even when the player is
        // rebuilt.
        if (networkCallbackRegistered) return
        val cm = ContextCompat.getSystemService(context, ConnectivityManager::class.java) ?: return
        // The flag is only set when registration does not throw, so a failed attempt is tried
        // again the next time a player is built.
        runCatching { cm.registerDefaultNetworkCallback(networkCallback); networkCallbackRegistered = true }
    }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Retry a failed or reconnecting stream once a network becomes available.
            scope.launch {
                if (_state.value.item != null && (_state.value.error != null || _state.value.reconnectAttempt > 0)) {
                    retryNow()
                }
            }
        }
    }

    private companion object {
        const val TAG = "PlayerManager"
        /**
         * Once this many reconnects have failed in a row, scheduleReconnect stops and shows an
         * error instead.
         */
        const val MAX_RECONNECT_ATTEMPTS = 10
    }
}
