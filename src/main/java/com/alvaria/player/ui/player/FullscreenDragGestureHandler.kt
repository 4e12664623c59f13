/*
 * Turns one-finger drags on the fullscreen player into brightness, volume or channel-zap changes,
 * with two helpers that read and override the window brightness. Each gesture first snapshots the
 * current brightness and volume, then locks a mode from its early movement, and later events
 * adjust only that mode's value. Feedback goes through shared Compose states: indicator gets an
 * icon and fraction, and zapHint gets horizontal progress. Both end and cancel reset zapHint to 0.
 */
package com.alvaria.player.ui.player

import android.app.Activity
import android.media.AudioManager
import android.provider.Settings
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Swiping gestures: vertical swipe on the left half = brightness, on the right half = volume,
 * horizontal swipe anywhere = ZAP next/prev (live only).
 */
internal class FullscreenDragGestureHandler(
    private val activity: Activity?,
    private val audio: AudioManager?,
    private val currentActions: State<PlayerActions>,
    private val zapHint: MutableFloatState,
    private val live: State<Boolean>,
    private val indicator: MutableState<Pair<ImageVector, Float>?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // These values live in this coroutine and onDragStart resets them, so nothing carries over
        // from one swipe to the next.
        var mode = DragMode.NONE
        var startX = 0f
        var totalDx = 0f
        var totalDy = 0f
        var brightness = 0.5f
        var volume = 0f

        detectDragGestures(
            onDragStart = { offset: Offset ->
                mode = DragMode.NONE
                startX = offset.x
                totalDx = 0f
                totalDy = 0f
                brightness = activity?.let { currentBrightness(it) } ?: 0.5f
                volume = audio?.let {
                    // Volume is held as a fraction of the stream maximum, so 6 of 15 steps gives
                    // 0.4.
                    it.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() /
                        it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                } ?: 0f
            },
            onDragEnd = {
                if (mode == DragMode.ZAP && abs(totalDx) > size.width * 0.2f) {
                    // This runs only past 20% of the width, so the finger must travel over 200 px
                    // on a 1000 px area. A leftward swipe, with a negative total, goes to the next
                    // item.
                    if (totalDx < 0f) currentActions.value.onNext() else currentActions.value.onPrevious()
                }
                zapHint.floatValue = 0f
                mode = DragMode.NONE
            },
            onDragCancel = {
                zapHint.floatValue = 0f
                mode = DragMode.NONE
            },
            onDrag = { change: PointerInputChange, dragAmount: Offset ->
                change.consume()
                totalDx += dragAmount.x
                totalDy += dragAmount.y
                if (mode == DragMode.NONE) {
                    // A horizontal move on non-live content leaves the mode at NONE, so this check
                    // repeats on every event. A swipe that later turns mostly vertical can still
                    // become brightness or volume.
                    mode = when {
                        abs(totalDx) > abs(totalDy) ->
                            if (live.value) DragMode.ZAP else DragMode.NONE
                        startX < size.width / 2 -> DragMode.BRIGHTNESS
                        else -> DragMode.VOLUME
                    }
                }
                when (mode) {
                    DragMode.BRIGHTNESS -> {
                        // Dragging up gives a negative y and raises the value: a 100 px upward
                        // move on a 2000 px area adds 0.05.
                        brightness = (brightness - dragAmount.y / size.height).coerceIn(0.01f, 1f)
                        if (activity != null) setBrightness(activity, brightness)
                        indicator.value = Icons.Filled.BrightnessMedium to brightness
                    }
                    DragMode.VOLUME -> {
                        if (audio != null) {
                            val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                            // This is the same mapping as brightness but floored at 0. The
                            // fraction is then scaled to a step, so 0.5 of 15 rounds to step 8.
                            volume = (volume - dragAmount.y / size.height).coerceIn(0f, 1f)
                            // With flags 0 the system volume panel does not appear, and indicator
                            // shows the level instead.
                            audio.setStreamVolume(
                                AudioManager.STREAM_MUSIC,
                                (volume * max).roundToInt(),
                                0,
                            )
                            indicator.value = Icons.AutoMirrored.Filled.VolumeUp to volume
                        }
                    }
                    // For example, -300 px on a 1000 px width gives -0.3.
                    DragMode.ZAP -> zapHint.floatValue = (totalDx / size.width).coerceIn(-1f, 1f)
                    DragMode.NONE -> Unit
                }
            }
        )
    }
}

/** Luminosité de la fenêtre, ou celle du système tant qu'aucune n'est imposée. */
internal fun currentBrightness(activity: Activity): Float {
    val own = activity.window.attributes.screenBrightness
    // A negative value means the window sets no override, so the system setting is read instead.
    if (own >= 0f) return own
    // The setting runs from 0 to 255, and its default of 128 gives about 0.5.
    return Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128) / 255f
}

internal fun setBrightness(activity: Activity, value: Float) {
    val attrs = activity.window.attributes
    attrs.screenBrightness = value
    // The window applies the new brightness only when its attributes are assigned again.
    activity.window.attributes = attrs
}
