package com.calrenor.call.permission.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calrenor.call.R
import com.calrenor.call.permission.compat.CompatPermission
import com.calrenor.call.utils.DialogFactory

/**
 * 设置页权限示意：告诉用户在设置页找到哪一项开启；关闭时执行 action
 */
class SettingsPermissionDialog(activity: Activity, permission: String, action: (Context) -> Unit) {

    private val mDialog = DialogFactory.getDialog(R.layout.dialog_settings_permission, activity)

    /**
     * action runs on every dismissal, by the button, the back key or code, so once per shown
     * dialog.
     */
    init {
        // The activity itself: the dialog's context is a theme wrapper, and the action casts it to Activity.
        mDialog.setOnDismissListener { action(activity) }
        mDialog.findViewById<TextView>(R.id.perm_settings_title)?.text = CompatPermission.getTitleString(activity, permission)
        mDialog.findViewById<TextView>(R.id.perm_settings_detail)?.text = CompatPermission.getDetailString(activity, permission)
        val image = CompatPermission.getHintImage(activity, permission)
        mDialog.findViewById<ImageView>(R.id.perm_settings_image)?.apply {
            // 0 means this maker has no picture for the step.
            if (image != 0) setImageResource(image) else visibility = View.GONE
        }
        // The button only dismisses; the dismiss listener then runs action.
        mDialog.findViewById<View>(R.id.perm_settings_bt)?.setOnClickListener { mDialog.dismiss() }
    }

    fun show() {
        mDialog.show()
    }
}
