package com.calrenor.base.util

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks on the main thread after a delay.
 */
object MainHandler {
    private val handler = Handler(Looper.getMainLooper())

    fun post(delayMs: Long, runnable: Runnable) {
        handler.postDelayed(runnable, delayMs)
    }

    fun remove(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }
}
