package com.calrenor.call.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calrenor.call.R
import com.calrenor.call.permission.CallShowPermission
import com.calrenor.call.permission.PermissionRecord
import com.calrenor.call.permission.data.PermissionBean
import com.calrenor.call.permission.factory.PermissionBeanFactory
import com.calrenor.call.utils.DialogFactory

/**
 * 来电秀权限列表：每个权限一行，点击一行申请该权限；一键开启依次申请未开启的权限，结束后交给 onAutoClick
 */
class CallPermissionDialog(private val activity: Activity) {

    private val mDialog: Dialog = DialogFactory.getDialog(R.layout.dialog_call_permission, activity)

    private var listener: ActionListener? = null

    /** The row last clicked; its result is recorded when the new state arrives in updateState. */
    private var pendingBean: PermissionBean? = null

    init {
        mDialog.findViewById<View>(R.id.call_permission_auto_bt)?.setOnClickListener {
            // The list dialog closes before the walk; onAutoClick is the caller's hook for when
            // the walk ends.
            hide()
            // Requests each missing permission in turn, and reports once the walk ends.
            CallShowPermission.applyAllPermission(activity, PermissionBeanFactory.getPermissionBeans(activity).toMutableList()) {
                listener?.onAutoClick()
            }
        }
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    fun show() {
        mDialog.show()
    }

    fun hide() {
        mDialog.dismiss()
    }

    /**
     * Rebuilds every row from scratch, so call it again whenever a permission's state may have
     * changed.
     */
    fun updateState(beans: Array<PermissionBean>) {
        val list = mDialog.findViewById<LinearLayout>(R.id.call_permission_list) ?: return
        list.removeAllViews()
        // A bean with no checkAction counts as not granted.
        beans.forEach { bean ->
            val granted = bean.checkAction?.invoke() ?: false
            // Beans are matched with ==, so the pending result is recorded once, on the first
            // refresh after the click.
            if (bean == pendingBean) {
                PermissionRecord.record(bean, granted)
                pendingBean = null
            }
            val row = LayoutInflater.from(activity).inflate(R.layout.item_call_permission, list, false)
            row.findViewById<ImageView>(R.id.item_permission_icon)?.setImageResource(bean.icon)
            row.findViewById<TextView>(R.id.item_permission_title)?.text = bean.title
            row.findViewById<TextView>(R.id.item_permission_detail)?.text = bean.detail
            row.findViewById<TextView>(R.id.item_permission_state)?.apply {
                isSelected = granted
                setText(if (granted) R.string.perm_state_granted else R.string.perm_state_apply)
            }
            // A click only remembers the bean and hands it on; the listener starts the request.
            row.setOnClickListener {
                pendingBean = bean
                listener?.onItemClick(bean)
            }
            list.addView(row)
        }
    }

    interface ActionListener {
        fun onAutoClick()

        fun onItemClick(bean: PermissionBean)
    }
}
