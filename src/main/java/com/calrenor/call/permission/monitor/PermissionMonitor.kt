package com.calrenor.call.permission.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PermissionMonitor {
    const val MONITOR_ACTIVITY_PAUSE = 1
    const val MONITOR_ACTIVITY_RESUME = 2
    const val MONITOR_JOB_START = 3
    const val MONITOR_JOB_STOP = 4

    private const val TIME_DELAY = 1000L
    private const val TIME_OUT = 30 * 60 * 1000L

    private var job: Job? = null

    private val TAG = "Test:" + javaClass.simpleName

    private var listener: ((code: Int) -> Unit)? = null

    @Volatile
    var running = false
        private set

    /** Unregisters the running monitor's lifecycle callbacks; stop() calls it. */
    private var unregisterCallbacks: (() -> Unit)? = null

    fun startMonitor(activity: Activity, delay: Long = TIME_DELAY, action: () -> Unit = {}) {
        synchronized(this) {
            if (running) return@synchronized
            running = true
            job = start(action, delay)
            val app = activity.application
            val callbacks = MonitorAppListener(WeakReference(activity))
            app.registerActivityLifecycleCallbacks(callbacks)
            unregisterCallbacks = { app.unregisterActivityLifecycleCallbacks(callbacks) }
            // Stops the monitor when the job completes, so a timed-out monitor can be started again.
            // A cancel comes from stopMonitor, which has stopped it already: stopping again, late,
            // would stop a monitor started since.
            job?.invokeOnCompletion {
                if (it !is CancellationException) stopMonitor()
            }
        }
    }

    fun setListener(stateListener: (code: Int) -> Unit) {
        listener = stateListener
    }

    fun stopMonitor() {
        synchronized(this) {
            if (running) {
                running = false
                stop()
            }
        }
    }

    private fun start(action: () -> Unit, delayTime: Long = TIME_DELAY): Job {
        // The listener gets START before the job is launched.
        listener?.invoke(MONITOR_JOB_START)
        return GlobalScope.launch(Dispatchers.IO) {
            // Runs at most 30 min / delayTime rounds; with the default 1000 ms that is 1800
            // rounds. A delayTime above 30 min gives zero rounds, and zero throws on division.
            repeat((TIME_OUT / delayTime).toInt()) {
                // The action runs on the main thread each round, and the IO coroutine waits for it
                // to finish before delaying.
                withContext(Dispatchers.Main) { action() }
                delay(delayTime)
            }
            // Only reached when every round has run; a cancel skips this, so the listener stays
            // set.
            listener = null
        }
    }

    private fun stop() {
        job?.cancel()
        job = null
        unregisterCallbacks?.invoke()
        unregisterCallbacks = null
    }

    private class MonitorAppListener(val currentActivity: WeakReference<Activity>) : Application.ActivityLifecycleCallbacks {

        private var startState = false
        /**
         * Nulls itself after the first run, so PAUSE is reported at most once for each registered
         * callback.
         */
        private var runnable: Runnable? = Runnable {
            listener?.invoke(MONITOR_ACTIVITY_PAUSE); runnable = null
        }

        override fun onActivityPaused(activity: Activity) {
            if (running && activity == currentActivity.get()) {
                runnable?.run()
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (running && activity == currentActivity.get()) {
                startState = true
            }
        }

        /**
         * activity Resume之后, Activity 对权限的操作才完成
         */
        override fun onActivityResumed(activity: Activity) {
            if (running) {
                // RESUME needs a prior onActivityStarted on the same activity, so a pause and
                // resume without a stop in between does not end monitoring. The monitor stops
                // before the listener runs, which may start the next one.
                if (activity == currentActivity.get() && startState) {
                    stopMonitor()
                    listener?.invoke(MONITOR_ACTIVITY_RESUME)
                } else if (currentActivity.get() == null) {
                    stopMonitor()
                }
            }

        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }


        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

}
