package com.calrenor.core.net.base

import android.os.SystemClock
import com.apollo.log.ALog
import okhttp3.Response

/**
 * Times one request: start() before it goes out, end() logs the elapsed time and the response code
 * ("null" when no response came back).
 */
class RequestMonitor {
    private var startTime = 0L

    fun start() {
        // elapsedRealtime is monotonic, so a change of the wall clock cannot skew the time logged.
        startTime = SystemClock.elapsedRealtime()
    }

    /**
     * Without an earlier start(), the time logged counts from boot.
     */
    fun end(url: String, response: Response?, tag: String, prefix: String) {
        ALog.d(tag, "$prefix url:$url code:${response?.code()} time:${SystemClock.elapsedRealtime() - startTime}ms")
    }
}
