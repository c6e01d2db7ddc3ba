package com.calrenor.core

/**
 * Intent actions of the app's own broadcasts and activities.
 */
object Actions {
    // Broadcast by a tap on the keep-alive notification.
    const val ACTION_DEFAULT = "com.calrenor.call.action.DEFAULT"

    // Filtered on by the activity the notification's button opens.
    const val ACTION_DEFAULT_ACTIVITY = "com.calrenor.call.action.DEFAULT_ACTIVITY"
}
