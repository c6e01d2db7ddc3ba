package com.calrenor.call.permission.compat

import android.content.Context
import android.content.Intent

/**
 * Only the auto-start and floating window pages are overridden; every other member is delegated to
 * DefaultPermission.
 */
object OppoPermission : ICompatPermission by DefaultPermission {
    private const val SAFE_CENTER = "com.coloros.safecenter"

    override fun gotoAutoStartSetting(context: Context) {
        val intent = Intent().setClassName(SAFE_CENTER, "com.coloros.safecenter.permission.startup.StartupAppListActivity")
        // The lambda opens the default auto-start page; openVendorPage decides when it runs.
        context.openVendorPage(intent) { DefaultPermission.gotoAutoStartSetting(context) }
    }

    override fun gotoFloatingWindowSetting(context: Context) {
        val intent = Intent().setClassName(SAFE_CENTER, "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity")
        context.openVendorPage(intent) { DefaultPermission.gotoFloatingWindowSetting(context) }
    }
}
