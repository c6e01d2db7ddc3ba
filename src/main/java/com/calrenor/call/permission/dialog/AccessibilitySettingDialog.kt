/*
 * Wraps a dialog built from the accessibility hint layout, with the app name put into its title.
 * Showing it and clicking its button each record a stat event. Any dismissal, whether from the
 * button or from hide, runs the supplied action with the dialog's context, so the caller's
 * follow-up step is tied to the dialog closing rather than to the click.
 */
package com.calrenor.call.permission.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.calrenor.call.R
import com.calrenor.call.utils.DialogFactory
import com.calrenor.core.stat.OperationStatUtil

/**
 *
 * 无障碍权限授权提示对话框
 */
class AccessibilitySettingDialog(private val context: Context,
                                 private val action: (Context) -> Unit) {

    private var mDialog: Dialog
            = DialogFactory.getDialog(R.layout.dialog_accessibility_setting_hint, context)

    init {
        initDialog(mDialog)
    }

    fun show(){
        mDialog.show()
        OperationStatUtil.get().record("无障碍_开启_展示", "")
    }
    fun hide(){
        mDialog.dismiss()
    }

    private fun initDialog(dialog: Dialog) {
        // The action is attached here rather than to the button, so it also runs when hide
        // dismisses the dialog.
        dialog.setOnDismissListener {
            action(dialog.context)
        }

        // Clears the window's default background so only what the layout itself draws is visible.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val appName = context.getString(R.string.shell_app_name)

        val textTitle: TextView = dialog.findViewById(R.id.dialog_accessibility_title)
        textTitle.text = context.getString(R.string.title_accessibility_hint, appName)

        val button: View = dialog.findViewById(R.id.dialog_accessibility_bt)
        button.setOnClickListener {
            OperationStatUtil.get().record("无障碍_开启_点击", "")
            // Dismissing here fires the dismiss listener, which runs the action after the click
            // has been recorded.
            dialog.dismiss()
        }

    }
}
