package com.calrenor.call.permission.compat

import android.content.Context
import android.content.Intent

/**
 * Only the auto-start page is overridden; all other members are delegated to DefaultPermission.
 */
object SamsungPermission : ICompatPermission by DefaultPermission {
    override fun gotoAutoStartSetting(context: Context) {
        val intent = Intent().setClassName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity")
        context.openVendorPage(intent) { DefaultPermission.gotoAutoStartSetting(context) }
    }
}
