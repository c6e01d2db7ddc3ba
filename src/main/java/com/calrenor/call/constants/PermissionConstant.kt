package com.calrenor.call.constants

import android.Manifest

object PermissionConstant {
    /** Makers whose systems hold back the call show on the lock screen until the user allows it. */
    val LOCK_SHOW_PERMISSION_MANUFACTURER = listOf("XIAOMI", "OPPO", "VIVO")

    /** Makers whose systems keep the app from starting on its own until the user allows it. */
    val AUTO_BOOT_PERMISSION_MANUFACTURER = listOf("XIAOMI", "OPPO", "VIVO", "HUAWEI", "SAMSUNG")

    /** Android P: the incoming number reaches the app only with the call log permission. */
    val PERMISSION_CALL_PHONE_P = arrayOf(Manifest.permission.READ_CALL_LOG)

    val PERMISSION_CALL_PHONE_O = arrayOf(Manifest.permission.ANSWER_PHONE_CALLS)

    val PERMISSION_CALL_PHONE_M = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
}
