package com.calrenor.base.util

import android.app.ActivityManager
import android.content.Context

object AppUtils {
    /**
     * The name of the running process with this pid, or null when it is not among this app's
     * processes.
     */
    fun getProcessName(context: Context, pid: Int): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
