package com.calrenor.money.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activities that are open, so the app can be left by finishing them all, and the one
 * last resumed.
 */
class AppStateManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    var resumedActivity: Activity? = null
        private set

    fun appExit() {
        // Loops over a copy, so a removal from the list while finishing cannot break the loop.
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        // Cleared so that a destroyed activity is never handed out as the resumed one.
        if (resumedActivity == activity) resumedActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Not cleared on pause, so it may name an activity no longer in front; UpgradeHelper
        // checks it before use.
        resumedActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
