package com.calrenor.access

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.calrenor.call.R

/**
 * 来电秀无障碍服务：连接后运行 CallAccessibilitySDK 中排队的授权任务，并在任务打开的窗口里替用户开启权限
 */
class CallAccessibilityService : AccessibilityService() {

    public override fun onServiceConnected() {
        super.onServiceConnected()
        CallAccessibilitySDK.onServiceConnected(true)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        CallAccessibilitySDK.onServiceConnected(false)
        return super.onUnbind(intent)
    }

    /**
     * While a task waits for its permission: in a runtime-permission dialog, clicks allow; on a
     * settings page, turns on the switch in this app's row, or the page's switch when the app's
     * label is not in a row (its own page), then goes back; a row without a switch is opened.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        val task = CallAccessibilitySDK.currentTask ?: return
        if (task.checkPermission()) return
        val root = rootInActiveWindow ?: return
        root.tree().firstOrNull { it.viewIdResourceName?.endsWith(ALLOW_BUTTON_ID) == true }?.let {
            it.performAction(AccessibilityNodeInfo.ACTION_CLICK)
            return
        }
        val label = getString(R.string.shell_app_name)
        val entry = root.tree().firstOrNull { it.text?.toString() == label } ?: return
        val row = generateSequence(entry) { it.parent }.firstOrNull { it.isClickable }
        val switch = (row ?: root).tree().firstOrNull { it.isCheckable }
        when {
            switch == null -> row?.performAction(AccessibilityNodeInfo.ACTION_CLICK)
            !switch.isChecked -> {
                (if (switch.isClickable) switch else row ?: switch).performAction(AccessibilityNodeInfo.ACTION_CLICK)
                performGlobalAction(GLOBAL_ACTION_BACK)
            }
        }
    }

    override fun onInterrupt() {
    }

    private fun AccessibilityNodeInfo.tree(): Sequence<AccessibilityNodeInfo> =
        sequenceOf(this) + (0 until childCount).asSequence().mapNotNull { getChild(it) }.flatMap { it.tree() }

    private companion object {
        /** The allow button of the platform's permission dialog, whichever package shows it. */
        const val ALLOW_BUTTON_ID = ":id/permission_allow_button"
    }
}
