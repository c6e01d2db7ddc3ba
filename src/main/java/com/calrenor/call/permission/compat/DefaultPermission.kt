/*
 * Provides the fallback guidance used when the manufacturer has no dedicated implementation.
 * Titles come from a fixed map, and the detail text is empty and the hint image 0 for every
 * permission. Settings navigation goes either to PermissionUtils or to the interface's default
 * gotoSetting.
 */
package com.calrenor.call.permission.compat

import android.Manifest
import android.content.Context
import android.provider.Settings
import com.calrenor.call.utils.PermissionUtils

object DefaultPermission: ICompatPermission {
    /**
     * Keys mix manifest permissions and Settings action strings, in the same form CompatPermission
     * passes through, and any unlisted key yields an empty title.
     */
    private val titleHintMap = mapOf(
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION to
                "找到【在其它应用上层显示】并开启",
        Manifest.permission.RECEIVE_BOOT_COMPLETED to
                "找到【开机自启动】并开启",
        Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS to
                "找到【勿扰权限】并开启",
        Manifest.permission.WAKE_LOCK to
                "找到【锁屏展示】并开启"
    )

    override fun getTitleString(context: Context, permission: String): String {
        return titleHintMap[permission] ?: ""
    }

    /**
     * Lock screen and auto-start both route to gotoSetting, which in turn defers to the default
     * implementation in ICompatPermission.
     */
    override fun gotoLockScreenDisplaySetting(context: Context) {
        gotoSetting(context)
    }

    override fun gotoFloatingWindowSetting(context: Context) {
        PermissionUtils.gotoWindowManagerSetting(context)
    }

    override fun gotoDoNotDisturbSetting(context: Context) {
        PermissionUtils.gotoRingtoneAdjustSetting(context)
    }

    override fun gotoAutoStartSetting(context: Context) {
        gotoSetting(context)
    }

    override fun gotoSetting(context: Context) {
        super.gotoSetting(context)
    }

    override fun getDetailString(
        context: Context,
        permission: String
    ): String {
        return ""
    }

    override fun getHintImage(
        context: Context,
        permission: String
    ): Int {
        return 0
    }
}
