package com.calrenor.money.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the activities that are open, so the app can be left by finishing them all.
 */
class AppStateManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    fun appExit() {
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
