package com.calrenor.base.util

import android.content.Context

object MachineUtil {
    /**
     * The day this app was first installed, in the format of TimeUtil.getYYMMDD.
     */
    fun getInstallDate(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return TimeUtil.getYYMMDD(info.firstInstallTime)
    }
}
