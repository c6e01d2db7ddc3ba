package com.calrenor.money

import com.apollo.log.ALog
import com.calrenor.base.GlobalApplication

/**
 * Logs each start-up step the app reaches, with the time since the application started.
 */
object FlowTracker {
    enum class Flow { APP_SPLASH }

    fun track(flow: Flow) {
        // Wall-clock time, so boostTime must be taken with currentTimeMillis as well.
        ALog.i("FlowTracker", "${flow.name} +${System.currentTimeMillis() - GlobalApplication.boostTime}ms")
    }
}
