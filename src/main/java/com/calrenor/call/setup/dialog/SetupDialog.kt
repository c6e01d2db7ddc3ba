/*
 * Wraps a setup dialog with two single-choice groups: which calls to apply to (all, contacts,
 * strangers) and which effect (video with voice, video only). It reports the choices to a
 * SettingListener when OK is pressed. ivMap links each option group's view id to its check icon.
 * The two change handlers swap icons and remember the selected group id, and on confirm
 * getUsingKey and getEffectKey map those ids to values. The dialog is built and wired in the
 * constructor, with all and video-with-voice preselected.
 */
package com.calrenor.call.setup.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.calrenor.call.R
import com.calrenor.call.permission.CallShowPermission
import com.calrenor.call.setup.CallUtil
import com.calrenor.call.utils.DialogFactory

class SetupDialog(internal val context: Context, private val listener: SettingListener? = null) {

    /**
     * These hold the view id of the selected group in each set. 0 means nothing is selected yet,
     * and the handlers then have no previous icon to clear.
     */
    private var currentUsingCheck = 0
    private var currentEffectCheck = 0
    private var mDialog: Dialog =
        DialogFactory.getDialog(R.layout.dialog_setup, context)
    /**
     * Keyed by group view id. Both option sets share this map, and each handler is only given ids
     * from its own set.
     */
    private val ivMap = HashMap<Int, ImageView>()


    interface SettingListener {
        fun onSetting(usingKey: Long, effect: Int)
        // Default no-op, so implementers need to override only onSetting.
        fun onHide() {}
    }

    init {
        initDialog(mDialog)
    }

    fun show() {
        if (mDialog.isShowing.not()) {
            mDialog.show()
        }
    }

    fun hide() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    private fun initDialog(mDialog: Dialog) {
        with(mDialog) {
            // onHide fires only on the back key's ACTION_UP, so one press notifies once. Returning
            // false leaves the key to the dialog's default handling.
            setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        listener?.onHide()
                    }
                }
                false
            }
            // Dismissing by an outside touch does not call onHide. Only the back key listener
            // does.
            setCanceledOnTouchOutside(true)
            with(ivMap) {
                put(
                    R.id.dialog_setup_using_all_group,
                    findViewById(R.id.dialog_setup_using_all_icon)
                )
                put(
                    R.id.dialog_setup_using_contact_group,
                    findViewById(R.id.dialog_setup_using_contact_icon)
                )
                put(
                    R.id.dialog_setup_using_stranger_group,
                    findViewById(R.id.dialog_setup_using_stranger_icon)
                )
                put(
                    R.id.dialog_setup_effect_video_voice_group,
                    findViewById(R.id.dialog_setup_effect_video_and_voice_icon)
                )
                put(
                    R.id.dialog_setup_effect_only_video_group,
                    findViewById(R.id.dialog_setup_effect_only_video_icon)
                )
            }
            findViewById<View>(R.id.dialog_setup_using_all_group).setOnClickListener {
                onObjectCheckedChanged(it)
            }
            findViewById<View>(R.id.dialog_setup_using_contact_group).setOnClickListener {
                val context = this@SetupDialog.context
                // Contacts is selected directly only when contacts permission is held. Otherwise,
                // with an Activity context, a hint dialog is shown and the option is selected only
                // if it reports true. With any other context the click does nothing.
                if (CallShowPermission.checkContactsPermission(context)) {
                    onObjectCheckedChanged(it)
                } else if (context is Activity) {
                    CallShowPermission.showContactsPermissionHintDialog(
                        context,
                        { result ->
                            if (result) {
                                onObjectCheckedChanged(it)
                            }
                        })
                }
            }
            findViewById<View>(R.id.dialog_setup_using_stranger_group).setOnClickListener {
                onObjectCheckedChanged(
                    it
                )
            }
            findViewById<View>(R.id.dialog_setup_effect_video_voice_group).setOnClickListener {
                onEffectCheckedChanged(
                    it
                )
            }
            findViewById<View>(R.id.dialog_setup_effect_only_video_group).setOnClickListener {
                onEffectCheckedChanged(
                    it
                )
            }
            // Every icon is reset first, because the handlers clear only the previously selected
            // icon.
            for ((_, value) in ivMap.entries) {
                value.setImageResource(R.drawable.btn_unselect)
            }
            // Applies the defaults. Both current ids are still 0 here, so nothing is cleared
            // before the selection.
            onObjectCheckedChanged(findViewById(R.id.dialog_setup_using_all_group))
            onEffectCheckedChanged(findViewById(R.id.dialog_setup_effect_video_voice_group))
            findViewById<View>(R.id.dialog_setup_ok_bt).setOnClickListener {
                val usingKey = getUsingKey()
                val effectKey = getEffectKey()
                // Both keys are read before dismissing, then handed to the listener.
                mDialog.dismiss()
                listener?.onSetting(usingKey, effectKey)
            }
        }

    }

    /**
     * Example: with all selected, a click on contacts sets all's icon to unselected and contacts'
     * icon to selected, and stores the contacts group id.
     */
    internal fun onObjectCheckedChanged(view: View) {
        if (currentUsingCheck != 0) {
            val imageView: ImageView? = ivMap[currentUsingCheck]
            imageView?.setImageResource(R.drawable.btn_unselect)
        }
        val imageView = ivMap[view.id]
        imageView?.setImageResource(R.drawable.btn_select)
        currentUsingCheck = view.id
    }

    private fun onEffectCheckedChanged(view: View) {
        if (currentEffectCheck != 0) {
            val imageView: ImageView? = ivMap[currentEffectCheck]
            imageView?.setImageResource(R.drawable.btn_unselect)
        }
        val imageView = ivMap[view.id]
        imageView?.setImageResource(R.drawable.btn_select)
        currentEffectCheck = view.id
    }

    private fun getUsingKey(): Long {
        when (currentUsingCheck) {
            R.id.dialog_setup_using_all_group -> return CallUtil.USING_ALL
            R.id.dialog_setup_using_contact_group -> return CallUtil.USING_CONTACT
            R.id.dialog_setup_using_stranger_group -> return CallUtil.USING_STRANGER
        }
        // Returns 0 only if no using group is recorded. After construction one is always
        // preselected, so this path is not reached through the dialog's own clicks.
        return 0
    }

    private fun getEffectKey(): Int {
        when (currentEffectCheck) {
            // Video with voice maps to the literal 1, while video only comes from
            // CallUtil.EFFECT_VIDEO_ONLY.
            R.id.dialog_setup_effect_video_voice_group -> return 1
            R.id.dialog_setup_effect_only_video_group -> return CallUtil.EFFECT_VIDEO_ONLY
        }
        return 0
    }
}
