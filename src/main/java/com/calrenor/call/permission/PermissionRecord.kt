/*
 * Sends permission-guide and accessibility statistics through OperationStatUtil, and each event
 * carries a status field set to a success or failure label. Callers either pass a PermissionBean,
 * which is narrowed to one permission key and then mapped to a fixed event name, or pass a key or
 * event name directly. accessibilityOverRecord runs its checks in a fixed order and ends with an
 * overall result event. It reads the current grant state through CallShowPermission,
 * CompatPermission and PermissionBeanFactory, and the object keeps no state of its own.
 */
package com.calrenor.call.permission

import android.Manifest
import android.content.Context
import android.provider.Settings
import com.calrenor.base.GlobalApplication
import com.calrenor.call.permission.compat.CompatPermission
import com.calrenor.call.permission.data.PermissionBean
import com.calrenor.call.permission.factory.PermissionBeanFactory
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject

object PermissionRecord {
    /**
     * Records at most one event per bean, because the when takes the first branch whose key the
     * bean contains, in the order contacts, call phone, overlay, notification policy, boot. A bean
     * holding both CALL_PHONE and READ_CONTACTS is logged only as contacts, and a bean with none
     * of these keys logs nothing.
     */
    fun record(bean: PermissionBean, result: Boolean) {
        when {
            bean.permissions.contains(
                Manifest.permission.READ_CONTACTS
            ) -> {
                record(Manifest.permission.READ_CONTACTS, result)
            }
            bean.permissions.contains(
                Manifest.permission.CALL_PHONE
            ) -> {
                record(Manifest.permission.CALL_PHONE, result)
            }
            bean.permissions.contains(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION
            ) -> {
                record(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    result
                )
            }
            bean.permissions.contains(
                Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS
            ) -> {
                record(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                    result
                )
            }
            bean.permissions.contains(
                Manifest.permission.RECEIVE_BOOT_COMPLETED
            ) -> {
                record(
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    result
                )
            }
        }
    }

    /**
     * Maps a manifest permission or a Settings action string to its event name, and any other
     * string falls through the when without recording anything. The second argument passed to
     * record is always an empty string here.
     */
    fun record(permission: String, result: Boolean) {
        when (permission) {
            Manifest.permission.READ_CONTACTS -> {
                OperationStatUtil.get()
                    .record(
                        "引导授权_通讯录",
                        "",
                        StatObject(
                            "status",
                            if (result) "成功" else "失败"
                        )
                    )
            }
            Manifest.permission.RECEIVE_BOOT_COMPLETED -> {
                OperationStatUtil.get()
                    .record(
                        "引导授权_自启动",
                        "",
                        StatObject(
                            "status",
                            if (result) "成功" else "失败"
                        )
                    )
            }
            Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS -> {
                OperationStatUtil.get()
                    .record(
                        "引导授权_改铃声",
                        "",
                        StatObject(
                            "status",
                            if (result) "成功" else "失败"
                        )
                    )
            }
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION -> {
                OperationStatUtil.get()
                    .record(
                        "引导授权_置顶",
                        "",
                        StatObject(
                            "status",
                            if (result) "成功" else "失败"
                        )
                    )
            }
            Manifest.permission.CALL_PHONE -> {
                OperationStatUtil.get()
                    .record(
                        "引导授权_电话",
                        "",
                        StatObject(
                            "status",
                            if (result) "成功" else "失败"
                        )
                    )
            }

        }
    }

    /**
     * Unlike record, this uses the string passed in as the event name itself rather than as a
     * permission key.
     */
    fun accessibilityRecord(permission: String, result: Boolean) {
        OperationStatUtil.get()
            .record(
                permission,
                "",
                StatObject(
                    "status",
                    if (result) "成功" else "失败"
                )
            )
    }

    /**
     * Logs one event per check in the order shown. The overlay, ringtone and final checks read
     * from GlobalApplication.get(), while the auto-start, contacts and phone-group checks use the
     * passed context.
     */
    fun accessibilityOverRecord(context: Context) {
        accessibilityRecord(
            "无障碍_置顶_点击",
            CallShowPermission.checkWindowEnablePermission(
                GlobalApplication.get()
            )
        )
        accessibilityRecord(
            "无障碍_改铃声_点击",
            CallShowPermission.checkRingtoneAdjustPermission(
                GlobalApplication.get()
            )
        )
        accessibilityRecord(
            "无障碍_自启动_点击",
            CallShowPermission.checkAutoBootPermission(context)
        )
        accessibilityRecord(
            "无障碍_通讯录_点击",
            CompatPermission.hasSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            )
        )
        // 手机权限
        val pb = PermissionBeanFactory.getPermissionBeans(context)
            .firstOrNull {
                it.permissions.contains(Manifest.permission.READ_PHONE_STATE)
            }
        if (pb != null) {
            // source collects a comma-separated label for each permission in the bean that is not
            // yet granted. For example, with READ_PHONE_STATE and READ_CALL_LOG missing it becomes
            // 设备信息,通话记录, and it stays empty when all of them are granted.
            var source = ""
            pb.permissions.forEach { per ->
                if (CompatPermission.hasSelfPermission(context, per).not()) {
                    if (source.isNotEmpty()) {
                        source += ","
                    }
                    source += when (per) {
                        Manifest.permission.READ_PHONE_STATE -> "设备信息"
                        Manifest.permission.CALL_PHONE -> "电话管理"
                        Manifest.permission.ANSWER_PHONE_CALLS -> "电话接听管理"
                        Manifest.permission.READ_CALL_LOG -> "通话记录"
                        else -> ""
                    }
                }
            }
            // The status comes from the bean's own checkAction, and a null checkAction counts as
            // failure because null == true is false.
            OperationStatUtil.get()
                .record(
                    "无障碍_电话管理组_点击", "",
                    StatObject(
                        "status",
                        if (pb.checkAction?.invoke() == true) "成功" else "失败"
                    ),
                    StatObject(
                        "source",
                        source
                    )
                )
        }
        accessibilityRecord(
            "无障碍_结果",
            CallShowPermission.checkRequestPermissionAndSettingPermission(
                GlobalApplication.get()
            )
        )
    }
}
