package com.calrenor.kl

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.calrenor.core.Actions

abstract class BaseModuleLibApplication : Application() {

    /**
     * Called by KeepAliveService, which onCreate starts, so it must work as soon as the
     * application is created.
     */
    abstract fun getNotification(): Notification

    abstract fun getNotificationId(): Int

    override fun onCreate() {
        super.onCreate()
        // The notification's content intent is a broadcast to this package with no component: from
        // Android O on only a receiver registered at run time gets it.
        val filter = IntentFilter(Actions.ACTION_DEFAULT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state whether other apps may send to it.
            // This one takes only the app's own broadcasts.
            registerReceiver(NotificationClickReceiver(), filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(NotificationClickReceiver(), filter)
        }
        try {
            ContextCompat.startForegroundService(this, Intent(this, KeepAliveService::class.java))
        } catch (e: IllegalStateException) {
            // Android 12+ refuses a foreground service when the process starts in the background
            // (a phone-state broadcast, say); the next start from the foreground posts it.
            e.printStackTrace()
        }
    }
}
