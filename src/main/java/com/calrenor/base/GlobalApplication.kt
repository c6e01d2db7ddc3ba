package com.calrenor.base

import android.app.Application

/**
 * Holds the running Application for code that has no Context of its own.
 */
object GlobalApplication {
    private lateinit var application: Application

    // When the application process started, in ms (set by the Application, read by the splash).
    var boostTime = 0L

    fun setInstance(app: Application) {
        application = app
    }

    fun get(): Application = application
}
