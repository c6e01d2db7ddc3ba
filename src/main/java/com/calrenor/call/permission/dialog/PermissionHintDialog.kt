package com.calrenor.call.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.calrenor.call.R
import com.calrenor.call.utils.DialogFactory

/**
 * 权限提示：引导用户去设置页开启 title 所指的权限
 */
class PermissionHintDialog(activity: Activity, title: String, listener: ActionListener) {

    /**
     * title fills the placeholder in both the hint title and the hint detail strings.
     */
    private val mDialog = confirmDialog(
        activity,
        activity.getString(R.string.perm_hint_title, title),
        activity.getString(R.string.perm_hint_detail, title),
        activity.getString(R.string.perm_hint_confirm),
        activity.getString(R.string.perm_cancel),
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

/** A title and detail with confirm and cancel buttons; the back key counts as cancel. */
internal fun confirmDialog(
    context: Context,
    title: String,
    detail: String,
    confirm: String,
    cancel: String,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
): Dialog {
    val dialog = DialogFactory.getDialog(R.layout.dialog_permission_confirm, context)
    dialog.findViewById<TextView>(R.id.perm_dialog_title)?.text = title
    dialog.findViewById<TextView>(R.id.perm_dialog_detail)?.text = detail
    dialog.findViewById<TextView>(R.id.perm_dialog_confirm)?.apply {
        text = confirm
        // The confirm button dismisses without cancelling, so a confirm never also fires onCancel.
        setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }
    }
    dialog.findViewById<TextView>(R.id.perm_dialog_cancel)?.apply {
        text = cancel
        // cancel() rather than dismiss(), so the cancel listener runs for the button just as for
        // the back key.
        setOnClickListener { dialog.cancel() }
    }
    // The single place onCancel is called from, whatever cancelled the dialog.
    dialog.setOnCancelListener { onCancel() }
    return dialog
}
