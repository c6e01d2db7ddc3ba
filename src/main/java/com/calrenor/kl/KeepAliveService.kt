package com.calrenor.kl

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Keeps the process in the foreground with the application's notification.
 */
class KeepAliveService : Service() {

    override fun onCreate() {
        super.onCreate()
        val app = application as BaseModuleLibApplication
        // This must come soon after startForegroundService or the system stops the app, so it runs
        // in onCreate, before any command.
        startForeground(app.getNotificationId(), app.getNotification())
    }

    /**
     * START_STICKY: if the process is killed, the system recreates the service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onBind(intent: Intent?): IBinder? = null
}
