package com.calrenor.call.utils

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object PermissionUtils {

    fun hasSelfPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with this requestCode.
     */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun shouldShowRequestPermissionRationale(activity: Activity, permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    fun windowManagerEnable(context: Context): Boolean {
        // Below Android 6 (M) the overlay permission comes with the install, so it counts as
        // enabled.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
    }

    fun ringtoneAdjustEnable(context: Context): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification policy access exists from M on; earlier versions count as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || manager.isNotificationPolicyAccessGranted
    }

    fun notificationListenerEnable(context: Context): Boolean {
        // True only while this app's notification listener is switched on in the system settings.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }

    fun gotoNotificationAccessSetting(context: Context) {
        startPage(context, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }

    fun gotoWindowManagerSetting(context: Context) {
        // The package URI points the page at this app's own overlay switch.
        startPage(context, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
    }

    fun gotoRingtoneAdjustSetting(context: Context) {
        startPage(context, Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
    }

    internal fun startPage(context: Context, intent: Intent) {
        // A page opened from a context that is not an activity needs a task of its own.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
