package com.calrenor.kl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the notification's content broadcast (Actions.ACTION_DEFAULT) and opens the app.
 */
class NotificationClickReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A package without a launcher activity does nothing on a tap.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // A receiver's context is not an activity, so the activity needs a task of its own.
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
