/*
 * Builds a fixed array of permission entries once, when the object is first initialised. It always
 * holds contacts, phone, overlay and ringtone entries, and adds lock-screen and auto-boot entries
 * only for manufacturers listed in PermissionConstant. getPermissionBeans returns that same shared
 * array after attaching callbacks that delegate to CallShowPermission. Both callbacks start null,
 * so they exist only after getPermissionBeans has run, and each call overwrites the callbacks set
 * by the one before.
 */
package com.calrenor.call.permission.factory

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings

import com.calrenor.call.R
import com.calrenor.call.constants.PermissionConstant
import com.calrenor.call.permission.CallShowPermission
import com.calrenor.call.permission.data.PermissionBean

import java.lang.ref.WeakReference
import java.util.Locale

/**
 *
 * 权限项工厂
 */
object PermissionBeanFactory {
    /**
     * Created once and returned by reference; its entries are mutated in place on every
     * getPermissionBeans call.
     */
    private val mPermissionBeans: Array<PermissionBean>

    const val PERMISSION_TYPE_REQUEST = 0
    /**
     * The overlay, ringtone, boot and lock entries carry this type; the contacts and phone entries
     * carry 0.
     */
    const val PERMISSION_TYPE_SETTING = 1

    init {
        val beanList = mutableListOf<PermissionBean>()
        //通讯录权限
        val mPermissionContacts = PermissionBean(PERMISSION_TYPE_REQUEST, R.drawable.ic_permission_commu,
                "通讯录", "专属来电秀设置", arrayOf(Manifest.permission.READ_CONTACTS), null, null)
        //拨打电话权限,按系统版本组合所需权限
        val mPermissionPhone = PermissionBean(PERMISSION_TYPE_REQUEST, R.drawable.ic_permission_call,
                "电话管理", "展示来电秀必要权限", getCallPhonePermission(), null, null)
        //悬浮窗权限，用于展示来电视频
        val mSettingFloatWindow = PermissionBean(PERMISSION_TYPE_SETTING, R.drawable.ic_permission_alert,
                "展示来电视频", "来电后可正常显示来电秀",
                arrayOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), null, null)
        //允许修改手机来电铃声权限
        val mSettingChangeRingtone = PermissionBean(PERMISSION_TYPE_SETTING, R.drawable.ic_permission_ringtone,
                "修改手机来电铃声", "可以设置铃声",
                arrayOf(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), null, null)
        //开机自启权限 仅部分厂商需要
        val mBootComplete = PermissionBean(PERMISSION_TYPE_SETTING, R.drawable.ic_permission_boot,
                "保持来电秀正常启动", "可以自动启动",
                arrayOf(Manifest.permission.RECEIVE_BOOT_COMPLETED), null, null)

        //锁屏展示权限 仅部分厂商需要
        val mLockScreenShow = PermissionBean(PERMISSION_TYPE_SETTING, R.drawable.ic_permission_lock,
                "锁屏展示权限", "锁屏后展示", arrayOf(
                Manifest.permission.WAKE_LOCK), null, null)
        // Insertion order fixes display order: contacts, phone, overlay, ringtone, then lock
        // before boot when present.
        beanList.add(mPermissionContacts)
        beanList.add(mPermissionPhone)
        beanList.add(mSettingFloatWindow)
        beanList.add(mSettingChangeRingtone)

        //按厂商追加权限项
        val manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ROOT)
        // Locale.ROOT keeps the upper-casing independent of the device locale; contains needs an
        // exact match of the whole string.
        if (PermissionConstant.LOCK_SHOW_PERMISSION_MANUFACTURER.contains(manufacturer)) {
            beanList.add(mLockScreenShow)
        }
        if (PermissionConstant.AUTO_BOOT_PERMISSION_MANUFACTURER.contains(manufacturer)) {
            beanList.add(mBootComplete)
        }

        mPermissionBeans = beanList.toTypedArray()
    }

    fun getPermissionBeans(ctx: Context): Array<PermissionBean> {
        // The check callback captures only the application context, so it keeps no reference to an
        // Activity.
        val context: Context = ctx.applicationContext
        //针对Activity拉起相关系统二类权限
        if (ctx is Activity) {
            //弱引用Activity避免内存泄漏
            val weakActivity = WeakReference(ctx)
            // applyAction is set only on this branch, so a call with a non-Activity context leaves
            // the value left by any earlier call, which may be null.
            mPermissionBeans.forEach {
                it.applyAction = {
                    weakActivity.get()?.let { activity ->
                        if (!activity.isDestroyed && !activity.isFinishing) {
                            // When the Activity has been collected, destroyed or is finishing, the
                            // callback does nothing.
                            CallShowPermission.applyCallShowPermission(activity, it)
                        }
                    }
                }
                it.checkAction = {
                    CallShowPermission.checkCallShowPermission(context, it)
                }
            }
        } else {
            mPermissionBeans.forEach {
                it.checkAction = {
                    CallShowPermission.checkCallShowPermission(context, it)
                }
            }
        }
        // Returns the shared array, not a copy.
        return mPermissionBeans
    }

    /**
     * The version checks add up: an API 28 device gets the P, O and M lists in that order, API
     * 23–25 gets only the M list, and below 23 the result is empty. Duplicates across the lists
     * are kept.
     */
    private fun getCallPhonePermission(): Array<String> {
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.addAll(PermissionConstant.PERMISSION_CALL_PHONE_P)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions.addAll(PermissionConstant.PERMISSION_CALL_PHONE_O)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.addAll(PermissionConstant.PERMISSION_CALL_PHONE_M)
        }
        return permissions.toTypedArray()
    }
}
