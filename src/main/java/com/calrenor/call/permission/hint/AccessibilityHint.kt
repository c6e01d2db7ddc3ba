/*
 * Shows a long toast with a custom hint layout near the top center of the screen, and keeps a
 * reference to it so hideHintToast can cancel it before it times out.
 */
package com.calrenor.call.permission.hint

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Toast
import com.calrenor.base.util.dp
import com.calrenor.call.R

object AccessibilityHint {

    /**
     * Holds only the most recently shown toast. Showing again overwrites it, so an earlier toast
     * can no longer be cancelled here.
     */
    private var currentToast: Toast? = null

    /**
     * 显示悬浮提示
     */
    fun showHintToast(context: Context) {
        val content =
            LayoutInflater.from(context).inflate(R.layout.accessibility_toast_hint, null, false)
        Toast(context).apply {
            setGravity(Gravity.TOP or Gravity.CENTER, 0, 120.dp)
            duration = Toast.LENGTH_LONG
            view = content
            show()
        }.also { this.currentToast = it }
    }

    fun hideHintToast() {
        currentToast?.cancel()
        currentToast = null
    }
}
