package com.calrenor.call.permission.compat

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.calrenor.call.utils.PermissionUtils

interface ICompatPermission {
    fun getTitleString(context: Context, permission: String): String

    fun getDetailString(context: Context, permission: String): String

    fun getHintImage(context: Context, permission: String): Int

    fun gotoLockScreenDisplaySetting(context: Context)

    fun gotoFloatingWindowSetting(context: Context)

    fun gotoDoNotDisturbSetting(context: Context)

    fun gotoAutoStartSetting(context: Context)

    /** The app's details page. */
    fun gotoSetting(context: Context) {
        PermissionUtils.startPage(
            context,
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        )
    }
}

/** Opens a vendor settings page, or runs fallback when no activity on this device resolves it. */
internal fun Context.openVendorPage(intent: Intent, fallback: () -> Unit) {
    // Intent.resolveActivity hands back an explicit component unchecked; the package manager knows if it is there.
    if (packageManager.resolveActivity(intent, 0) != null) {
        PermissionUtils.startPage(this, intent)
    } else {
        fallback()
    }
}
