package com.calrenor.call.permission.compat

import android.content.Context
import android.content.Intent

/**
 * Auto-start and lock screen display pages are overridden; every other member is delegated to
 * DefaultPermission.
 */
object XiaomiPermission : ICompatPermission by DefaultPermission {
    private const val SECURITY_CENTER = "com.miui.securitycenter"

    override fun gotoAutoStartSetting(context: Context) {
        val intent = Intent().setClassName(SECURITY_CENTER, "com.miui.permcenter.autostart.AutoStartManagementActivity")
        context.openVendorPage(intent) { DefaultPermission.gotoAutoStartSetting(context) }
    }

    override fun gotoLockScreenDisplaySetting(context: Context) {
        // The app's permission editor holds the lock screen display switch.
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            .setClassName(SECURITY_CENTER, "com.miui.permcenter.permissions.PermissionsEditorActivity")
            .putExtra("extra_pkgname", context.packageName)
        // The intent carries both an action and an explicit component; the component alone picks
        // the activity started.
        context.openVendorPage(intent) { DefaultPermission.gotoLockScreenDisplaySetting(context) }
    }
}
