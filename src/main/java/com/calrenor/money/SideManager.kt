package com.calrenor.money

import android.app.Application
import com.apollo.log.ALog
import com.calrenor.money.ad.SDKLib

/**
 * The part of the SDK set up in every process of the app.
 */
object SideManager {
    fun init(app: Application, debug: Boolean) {
        // This only turns logging on; a later call with debug false never turns it off.
        if (debug || GlobalConfig.alwaysShowLog) ALog.PRINT_LOG = true
        // Every process tracks its own activities, so appExit can finish them all.
        app.registerActivityLifecycleCallbacks(SDKLib.getAppStateManager())
    }
}
