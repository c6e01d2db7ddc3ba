package com.calrenor.call.permission.compat

import android.content.Context
import android.content.Intent

/**
 * Auto-start and lock screen display pages are overridden; every other member is delegated to
 * DefaultPermission.
 */
object VivoPermission : ICompatPermission by DefaultPermission {
    override fun gotoAutoStartSetting(context: Context) {
        val intent = Intent().setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")
        context.openVendorPage(intent) { DefaultPermission.gotoAutoStartSetting(context) }
    }

    override fun gotoLockScreenDisplaySetting(context: Context) {
        // The app's permission page holds the lock screen display switch.
        val intent = Intent().setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
            .putExtra("packagename", context.packageName)
        // The lambda opens the default lock screen display page; openVendorPage decides when it
        // runs.
        context.openVendorPage(intent) { DefaultPermission.gotoLockScreenDisplaySetting(context) }
    }
}
