/*
 * Wraps a full-screen dialog, built by DialogFactory from a layout resource, whose key events are
 * all swallowed, so it ends only through code or its own close views. Both constructors set up the
 * dialog at once, and the second also records close-view ids. show() binds those views so that a
 * click reports the view's id to closeCallback. Any dismissal, including through hide(), reports 0
 * to the same callback.
 */
package com.calrenor.call.setup.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.NonNull
import com.calrenor.call.utils.DialogFactory

class SetupHintDialog {
    private val context: Context
    private var mDialog: Dialog
    /**
     * Ids of views that act as close buttons. Only the second constructor fills this list.
     */
    private val closeIds = mutableListOf<Int>()
    private val closeCallback: (Int) -> Unit

    constructor(
        context: Context,
        @LayoutRes layoutRes: Int,
        closeCallback: (Int) -> Unit = {}
    ) {
        this.context = context
        this.closeCallback = closeCallback
        mDialog = DialogFactory.getDialog(layoutRes, context)
        initDialog(mDialog)
    }

    constructor(
        context: Context,
        @LayoutRes res: Int,
        @IdRes closeId: IntArray,
        @NonNull closeCallback: (Int) -> Unit
    ) {
        this.context = context
        this.closeCallback = closeCallback
        mDialog = DialogFactory.getDialog(res, context)
        initDialog(mDialog)
        // The ids are added after initDialog, which is fine because click listeners are bound only
        // later, in show().
        closeIds.addAll(closeId.toList())
    }

    fun getView(@IdRes id: Int): View? {
        return mDialog.findViewById(id)
    }

    fun show() {
        // When the dialog is already visible, a repeat call does nothing, so listeners are not
        // bound again.
        if (!mDialog.isShowing) {

            for (id in closeIds) {
                // A 0 id is skipped, since Android resource ids are never 0 and 0 is the value the
                // dismiss listener reports.
                if (id != 0){
                    mDialog.findViewById<View>(id)?.let {
                        // A click only passes the id to the callback and leaves the dialog open;
                        // the caller closes it with hide().
                        it.setOnClickListener { v -> closeCallback(id) }
                    }
                }
            }
            mDialog.show()
        }
    }

    fun hide() {
        if (mDialog.isShowing){
            mDialog.dismiss()
        }
    }

    private fun initDialog(dialog: Dialog) {
        // Every dismissal, whether from hide() or elsewhere, reports 0 to the callback.
        dialog.setOnDismissListener { closeCallback(0) }
        // If the window is null, the new params are built but the assignment below has nowhere to
        // apply them.
        val attributes = dialog.window?.attributes ?: WindowManager.LayoutParams()
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = attributes
        // Consume every key event so the back key can't close the dialog.
        dialog.setOnKeyListener{ _: DialogInterface, _: Int, _: KeyEvent -> true }
    }
}
