/*
 * Serves as the single entry point for permission guidance and hands most calls to a
 * vendor-specific ICompatPermission, chosen once from Build.MANUFACTURER, with DefaultPermission
 * as the fallback. On API 24 and 25 (N to N_MR1) it overrides everything tied to
 * ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS. There it returns a fixed title, an empty detail
 * string and a 0 image, opens the notification access screen and checks for a notification
 * listener, so callers see one consistent path on those versions. Grant checks and runtime
 * requests go straight to PermissionUtils.
 */
package com.calrenor.call.permission.compat

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.calrenor.call.utils.PermissionUtils
import java.util.Locale

object CompatPermission:
    ICompatPermission {
    /** 华为 */
    private const val MANUFACTURER_HUAWEI = "HUAWEI"
    /** 小米 */
    private const val MANUFACTURER_XIAOMI = "XIAOMI"
    /** 乐视 */
    private const val MANUFACTURER_LETV = "LETV"
    /** 三星 */
    private const val MANUFACTURER_SAMSUNG = "SAMSUNG"
    /** 酷派 */
    private const val MANUFACTURER_YULONG = "YULONG"
    /** 联想 */
    private const val MANUFACTURER_LENOVO = "LENOVO"
    /** OPPO */
    private const val MANUFACTURER_OPPO = "OPPO"
    /** LG */
    private const val MANUFACTURER_LG = "LG"
    /** 中兴 */
    private const val MANUFACTURER_ZTE = "ZTE"
    /** VIVO */
    private const val MANUFACTURER_VIVO = "VIVO"
    /** 索尼 */
    private const val MANUFACTURER_SONY = "SONY"
    /** 魅族 */
    private const val MANUFACTURER_MEIZU = "MEIZU"

    /**
     * Resolved once when the object is first used, and nothing reassigns it afterwards, so
     * changing the device mapping means editing getCompatPermission.
     */
    private val mCompatPermission: ICompatPermission = getCompatPermission()

    override fun getTitleString(context: Context, permission: String): String {
        // The range matches API 24 and 25 only. The same condition guards getDetailString and
        // getHintImage, so a change here has to be made in all three.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.N..Build.VERSION_CODES.N_MR1 &&
            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                .equals(permission)) {
            return "找到【通知使用权】并开启"
        }
        return mCompatPermission.getTitleString(context, permission)
    }

    override fun getDetailString(
        context: Context,
        permission: String
    ): String {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.N..Build.VERSION_CODES.N_MR1 &&
            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                .equals(permission)) {
            return ""
        }
        return mCompatPermission.getDetailString(context, permission)
    }

    override fun getHintImage(
        context: Context,
        permission: String
    ): Int {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.N..Build.VERSION_CODES.N_MR1 &&
            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
                .equals(permission)) {
            return 0
        }
        return mCompatPermission.getHintImage(context, permission)
    }

    override fun gotoLockScreenDisplaySetting(context: Context) {
        mCompatPermission.gotoLockScreenDisplaySetting(context)
    }

    override fun gotoFloatingWindowSetting(context: Context) {
        mCompatPermission.gotoFloatingWindowSetting(context)
    }

    override fun gotoDoNotDisturbSetting(context: Context) {
        // Has to stay in step with ringtoneAdjustEnable. On API 24 and 25 the user is sent to
        // notification access, which is also what ringtoneAdjustEnable checks on those versions.
        when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.N..Build.VERSION_CODES.N_MR1 -> {
                PermissionUtils.
                    gotoNotificationAccessSetting(context)
            }
            else -> mCompatPermission.
                gotoDoNotDisturbSetting(context)
        }
    }

    override fun gotoAutoStartSetting(context: Context) {
        mCompatPermission.gotoAutoStartSetting(context)
    }

    override fun gotoSetting(context: Context) {
        mCompatPermission.gotoSetting(context)
    }

    fun hasSelfPermission(context: Context, permission: String): Boolean {
        return PermissionUtils.hasSelfPermission(context, permission)
    }

    /**
     * Wraps the single permission in an array, so each call requests exactly one permission under
     * the given request code.
     */
    fun requestPermissions(
        activity: Activity,
        permission: String,
        permissionCode: Int
    ) {
        PermissionUtils.requestPermissions(
            activity,
            arrayOf(permission),
            permissionCode
        )
    }

    fun shouldShowRequestPermissionRationale(
        activity: Activity,
        permission: String
    ): Boolean {
        return PermissionUtils.shouldShowRequestPermissionRationale(
            activity,
            permission
        )
    }

    fun windowEnable(context: Context): Boolean {
        return PermissionUtils.windowManagerEnable(context)
    }

    fun ringtoneAdjustEnable(context: Context): Boolean {
        // On API 24 and 25 the ringtone capability is reported as notification listener access,
        // and on every other level it comes from PermissionUtils.ringtoneAdjustEnable.
        return when (Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.N..Build.VERSION_CODES.N_MR1 -> {
                PermissionUtils.
                    notificationListenerEnable(context)
            }
            else -> PermissionUtils.
                ringtoneAdjustEnable(context)
        }
    }

    private fun getCompatPermission():
            ICompatPermission {
        // Locale.ROOT keeps the upper-casing independent of the device language, so the comparison
        // with the upper-case constants stays stable. Any manufacturer not listed here gets
        // DefaultPermission.
        return when (Build.MANUFACTURER.uppercase(Locale.ROOT)) {
            MANUFACTURER_SAMSUNG -> SamsungPermission
            MANUFACTURER_XIAOMI -> XiaomiPermission
            MANUFACTURER_OPPO -> OppoPermission
            MANUFACTURER_VIVO -> VivoPermission
            MANUFACTURER_HUAWEI -> HuaweiPermission
            else -> DefaultPermission
        }
    }
}
