package com.alvaria.player.player

import android.app.Service
import android.content.Intent
import android.os.IBinder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Service démarré par [PlayerManager] pendant la lecture et arrêté avec elle :
 * il arrête la lecture quand l'app est retirée des tâches récentes.
 */
@AndroidEntryPoint(Service::class)
class PlaybackService : Hilt_PlaybackService() {

    @Inject lateinit var playerManager: PlayerManager

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    /** L'app retirée des tâches récentes : la lecture s'arrête avec elle. */
    override fun onTaskRemoved(rootIntent: Intent?) {
        playerManager.stop()
        stopSelf()
    }
}
