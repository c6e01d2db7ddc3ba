package com.calrenor.call.permission.dialog

import android.app.Activity
import com.calrenor.call.R
import com.calrenor.call.permission.compat.CompatPermission

/**
 * 询问用户是否已在设置页开启了无法查询的权限（自启动、锁屏展示）
 */
class PermissionResultDialog(activity: Activity, permission: String, listener: ActionListener) {

    /**
     * Yes calls onConfirm and no calls onCancel; the back key also counts as no.
     */
    private val mDialog = confirmDialog(
        activity,
        activity.getString(R.string.perm_result_title),
        CompatPermission.getTitleString(activity, permission),
        activity.getString(R.string.perm_result_yes),
        activity.getString(R.string.perm_result_no),
        listener::onConfirm,
        listener::onCancel
    )

    fun show() {
        mDialog.show()
    }

    interface ActionListener {
        fun onConfirm()

        fun onCancel()
    }
}
