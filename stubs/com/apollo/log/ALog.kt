// Stand-in for the com.apollo.log logging library (not served by any registry): the members the
// app calls, over android.util.Log, printing only while PRINT_LOG is on.
package com.apollo.log

import android.util.Log

object ALog {
    @JvmField
    var PRINT_LOG = true

    @JvmStatic
    fun v(tag: String?, msg: String?) { if (PRINT_LOG) Log.v(tag, msg.toString()) }

    @JvmStatic
    fun d(tag: String?, msg: String?) { if (PRINT_LOG) Log.d(tag, msg.toString()) }

    @JvmStatic
    fun i(tag: String?, msg: String?) { if (PRINT_LOG) Log.i(tag, msg.toString()) }

    @JvmStatic
    fun e(tag: String?, msg: String?) { if (PRINT_LOG) Log.e(tag, msg.toString()) }

    @JvmStatic
    fun e(tag: String?, t: Throwable?) { if (PRINT_LOG) Log.e(tag, t?.message, t) }
}
