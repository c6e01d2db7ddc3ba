package com.calrenor.access

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.calrenor.call.permission.PermissionRecord
import com.calrenor.call.permission.hint.AccessibilityHint
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey
import java.util.Locale

/**
 * 无障碍自动授权：排队的权限任务在无障碍服务连接后依次执行（先申请，再检查）
 */
object CallAccessibilitySDK {
    private const val CHECK_INTERVAL = 500L
    // How long one task may take before it counts as refused and the next one starts.
    private const val TASK_TIMEOUT = 20 * 1000L

    /** Makers whose settings pages the helper knows (see permission.compat). */
    private val SUPPORT_MANUFACTURER = listOf("SAMSUNG", "XIAOMI", "OPPO", "VIVO", "HUAWEI")

    private val handler = Handler(Looper.getMainLooper())

    // Insertion order is run order; a key added again keeps its place.
    private val tasks = LinkedHashMap<String, IPermissionTask>()

    private var connected = false
    private var running = false
    private var allGranted = true
    private var appContext: Context? = null
    private var resultAction: ((Boolean) -> Unit)? = null

    /** The task now running, whose window the service acts on; null when none runs. */
    internal var currentTask: IPermissionTask? = null
        private set

    fun isAccessibilityServiceEnable(ctx: Context): Boolean {
        val enabled = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        val service = ComponentName(ctx, CallAccessibilityService::class.java)
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
    }

    fun isSupportModel(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.getDefault()) in SUPPORT_MANUFACTURER
    }

    fun addSettingPermissionTask(task: String, permissionTask: IPermissionTask) {
        tasks[task] = permissionTask
    }

    fun addRequestPermissionTask(permission: String, permissionTask: IPermissionTask) {
        tasks[permission] = permissionTask
    }

    /**
     * Opens the accessibility settings with the hint shown; once the activity is back in front,
     * reports whether the service is enabled.
     */
    fun gotoAccessibilitySetting(activity: Activity, action: (Boolean) -> Unit) {
        val app = activity.application
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var left = false

            override fun onActivityPaused(a: Activity) {
                if (a == activity) left = true
            }

            override fun onActivityResumed(a: Activity) {
                if (a == activity && left) {
                    app.unregisterActivityLifecycleCallbacks(this)
                    AccessibilityHint.hideHintToast()
                    action(isAccessibilityServiceEnable(a))
                }
            }

            override fun onActivityDestroyed(a: Activity) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this)
                    AccessibilityHint.hideHintToast()
                }
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        })
        activity.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        AccessibilityHint.showHintToast(activity)
    }

    /**
     * Runs the queued tasks through the accessibility service (now, or once it connects) and
     * reports whether every one was granted. A disabled service reports false at once.
     */
    fun startAutoAuthorization(activity: Activity, action: (Boolean) -> Unit) {
        val sp = SPUtil.get()
        // Counts the attempts; SetupCallShow gives up the automatic flow after two.
        sp.putInt(SpKey.KEY_ACCESSIBILITY_AUTO_PERMISSION, sp.getInt(SpKey.KEY_ACCESSIBILITY_AUTO_PERMISSION, 0) + 1)
        if (!isAccessibilityServiceEnable(activity)) {
            stopAutoAuthorization()
            action(false)
            return
        }
        // A run already going is dropped; the queue stays.
        handler.removeCallbacksAndMessages(null)
        running = false
        appContext = activity.applicationContext
        resultAction = action
        allGranted = true
        run()
    }

    fun stopAutoAuthorization() {
        handler.removeCallbacksAndMessages(null)
        tasks.clear()
        resultAction = null
        running = false
        currentTask = null
    }

    internal fun onServiceConnected(isConnected: Boolean) {
        connected = isConnected
        run()
    }

    private fun run() {
        if (connected && resultAction != null && !running) {
            running = true
            runNext()
        }
    }

    private fun runNext() {
        val key = tasks.keys.firstOrNull()
        if (key == null) {
            finish()
            return
        }
        val task = tasks.remove(key)!!
        currentTask = task
        task.requestPermission()
        awaitGrant(task, 0L)
    }

    private fun awaitGrant(task: IPermissionTask, waited: Long) {
        handler.postDelayed({
            when {
                task.checkPermission() -> runNext()
                waited + CHECK_INTERVAL >= TASK_TIMEOUT -> {
                    allGranted = false
                    runNext()
                }
                else -> awaitGrant(task, waited + CHECK_INTERVAL)
            }
        }, CHECK_INTERVAL)
    }

    private fun finish() {
        val action = resultAction ?: return
        resultAction = null
        running = false
        currentTask = null
        appContext?.let { PermissionRecord.accessibilityOverRecord(it) }
        action(allGranted)
    }
}
