package com.calrenor.base.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    /**
     * The local calendar day of the given time, as yyyy-MM-dd.
     */
    fun getYYMMDD(timeMs: Long): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timeMs))
    }
}
