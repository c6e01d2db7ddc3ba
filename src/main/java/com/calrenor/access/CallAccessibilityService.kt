package com.calrenor.access

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/**
 * 来电秀无障碍服务：连接后运行 CallAccessibilitySDK 中排队的授权任务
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

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }
}
