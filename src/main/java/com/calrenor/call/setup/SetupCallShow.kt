/*
 * Runs the call-show setup flow, from a chosen video to a stored call property. Permissions are
 * checked or requested, a loading dialog leads into a full-screen ad, the property is written off
 * the main thread, and a success or failure dialog closes the flow. Entry is gotoCustomSetup,
 * which opens a SetupDialog whose choice goes to customizeSetup, or gotoDefaultSetup. Both paths
 * branch on whether automatic accessibility is supported: permissions come before the ad when it
 * is, and after the ad when it is not. Hint, ad and result dialogs share the mHintDialog slot, and
 * the ad launch and result dismissal share currentRunnable, so each new step hides the previous
 * dialog and replaces the pending timer.
 */
package com.calrenor.call.setup

import android.app.Activity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import com.apollo.log.ALog
import com.base.custom.Ad
import com.domestic.AdShowListener
import com.calrenor.base.util.MainHandler
import com.calrenor.base.util.isValid
import com.calrenor.call.R
import com.calrenor.call.permission.CallShowPermission
import com.calrenor.call.permission.data.PermissionBean
import com.calrenor.call.setup.dialog.SetupDialog
import com.calrenor.call.setup.dialog.SetupHintDialog
import com.calrenor.call.setup.event.PreviewVideoEvent
import com.calrenor.call.video.model.VideoModel
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.core.stat.StatObject
import com.calrenor.money.ad.AdProxy
import com.calrenor.money.ad.AuditFun
import com.calrenor.money.ad.AuditSwitch
import com.calrenor.shell.AdId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * As a singleton, its dialog fields and pending task are process-wide, so a flow started later
 * replaces the dialogs of an earlier one.
 */
object SetupCallShow {

    private const val SHOW_AD_TIME = 2 * 1000L

    /**
     * How long the success or failure dialog stays up before it hides itself and runs its
     * follow-up action.
     */
    private const val SHOW_OVER_TIME = 2 * 1000L

    private var mSetupDialog: SetupDialog? = null

    /**
     * One slot for the ad-loading, permission hint and result dialogs; every show method hides
     * whatever is here before assigning a new dialog.
     */
    private var mHintDialog: SetupHintDialog? = null

    /**
     * Holds the single delayed task, either the ad launch or the result-dialog dismissal; callers
     * remove it from MainHandler before replacing it so only the newest one stays pending.
     */
    private var currentRunnable: Runnable = Runnable {};

    /**
     * Hides any earlier SetupDialog so only one is on screen; its onSetting choice feeds
     * customizeSetup, and closing it asks the preview to resume playing.
     */
    fun gotoCustomSetup(activity: Activity, model: VideoModel) {

        mSetupDialog?.hide()

        mSetupDialog = SetupDialog(activity, object : SetupDialog.SettingListener {
            override fun onSetting(usingKey: Long, effect: Int) {
                customizeSetup(activity, model, usingKey, effect)
            }

            override fun onHide() {
                EventBus.getDefault().post(PreviewVideoEvent(PreviewVideoEvent.TYPE_PLAY))
            }
        }).apply {
            show()
        }

    }

    /**
     * Skips the choice dialog and goes straight into the same permission, ad and result chain as
     * customizeSetup.
     */
    fun gotoDefaultSetup(activity: Activity, model: VideoModel) {

        // Uses the all-callers key and effect 1 (video with voice) for the default setup.
        defaultSetup(activity, model, CallUtil.USING_ALL, 1)

    }

    /**
     * Nulling both fields after hiding lets the next flow start from empty slots instead of hiding
     * stale dialogs again.
     */
    fun clearAllDialog() {
        mSetupDialog?.hide()
        mHintDialog?.hide()

        mHintDialog = null
        mSetupDialog = null
    }

    /**
     * Resolves whether call-show permissions are in place and reports through action, which stays
     * uncalled when the fallback permission dialog is denied. Once every permission is granted, it
     * passes true immediately.
     */
    private fun checkAndAuthorizationPermission(activity: Activity, action: (Boolean) -> Unit) {

        if (!CallShowPermission.checkRequestPermissionAndSettingPermission(activity)) {

            // Counter read from preferences that gates the automatic accessibility path; at 2 or
            // more it is no longer tried.
            val times = SPUtil.get().getInt(SpKey.KEY_ACCESSIBILITY_AUTO_PERMISSION, 0)

            // Without automatic accessibility, or after two recorded attempts, it falls back to
            // the plain permission dialog.
            if (!CallShowPermission.isSupportAutoAccessibility() || times >= 2) {

                if (!CallShowPermission.checkRequestPermissionAndSettingPermission(activity)) {

                    CallShowPermission.showCallPermissionDialog(activity) { granted ->
                        if (granted) {
                            action.invoke(granted)
                        }
                    }

                } else {

                    action.invoke(true)

                }
            } else {

                // The automatic path is entered on the first attempt (count 0), when the auto-boot
                // permission is missing, or when 4 or more individual permissions are missing. For
                // example, count 1 with 3 missing and auto-boot granted goes to the hint dialogs
                // instead.
                var enableEnter = times <= 0

                /**
                 * 未授权的权限 数量
                 */
                var permissionCount = 0

                CallShowPermission.getUnauthorizedRequestPermissions(activity).forEach {
                    // Counts individual permission entries, not beans, so one bean holding two
                    // permissions adds 2.
                    permissionCount += it.permissions.size
                }

                CallShowPermission.getUnauthorizedSettingPermissions(activity).forEach {
                    permissionCount += it.permissions.size
                }

                // 如果开机自启权限没授予，则开启自动授权流程
                if (!CallShowPermission.checkAutoBootPermission(activity)) {
                    enableEnter = true
                }

                ALog.d("SetupCallShow", "enableEnter:$enableEnter, times:$times, permissionCount:$permissionCount")

                if (enableEnter || permissionCount >= 4) {
                    CallShowPermission.startAutoAccessibility(activity) {
                        // The automatic run may leave some permissions ungranted, so the
                        // hint-dialog flow picks up whatever is still missing.
                        if (CallShowPermission.checkRequestPermissionAndSettingPermission(activity)) {
                            action.invoke(true)
                        } else {
                            subAuthorizationPermission(activity) {
                                action.invoke(it)
                            }
                        }
                    }
                } else {
                    subAuthorizationPermission(activity) {
                        action.invoke(it)
                    }
                }


            }

        } else {
            action.invoke(true)
        }


    }

    /**
     * Two-stage manual request. After the first hint dialog it requests every ungranted
     * permission. If any necessary ones are still missing, a second hint dialog re-requests only
     * those. The result reported is whether the necessary permissions ended up granted, so
     * optional ones may stay off.
     */
    internal fun subAuthorizationPermission(activity: Activity, action: (Boolean) -> Unit) {

        showPermissionHintDialog(activity) {

            // The list is built when the button is pressed, so it reflects grants made while the
            // hint dialog was open.
            val list: MutableList<PermissionBean> = ArrayList()

            CallShowPermission.getUnauthorizedRequestPermissions(activity).let {
                list.addAll(it)
            }

            CallShowPermission.getUnauthorizedSettingPermissions(activity).let {
                list.addAll(it)
            }

            CallShowPermission.applyAllPermission(activity, list) {


                if (!CallShowPermission.checkNecessaryPermissions(activity)) {

                    showPermissionHint2Dialog(activity) {

                        // Narrowed to necessary permissions so the second round does not ask again
                        // for optional ones the user just refused.
                        val list: MutableList<PermissionBean> = ArrayList(CallShowPermission.getUnauthorizedNecessaryPermissions(activity))

                        CallShowPermission.applyAllPermission(activity, list) {


                                action.invoke(CallShowPermission.checkNecessaryPermissions(activity))

                        }

                    }

                } else {

                    action.invoke(true)

                }


            }

        }
    }

    /**
     * Shows a loading dialog for 3000 ms, then a full-screen ad; action runs 500 ms after the ad
     * fails or closes. When the AD audit switch is off, action runs at once with no dialog. When
     * the activity is not valid, nothing is shown and action never runs.
     */
    internal fun showAdDialog(activity: Activity, action: () -> Unit = {}) {

        mHintDialog?.hide();

        if(!AuditSwitch.isOpen(AuditFun.AD, true)) {
            action.invoke()
            return
        }

        if(isValid(activity)) {

            // An alpha from 1 to 1 changes nothing visually; it serves as a 600 ms repeating tick
            // for the loading dots.
            val ad2AlphaAnimation = AlphaAnimation(1f, 1f);
            ad2AlphaAnimation.repeatCount = -1;
            ad2AlphaAnimation.duration = 600

            // The dialog's callback cancels the infinite animation so the tick does not keep
            // running.
            mHintDialog = SetupHintDialog(activity, R.layout.dialog_setup_ad2) {

                ad2AlphaAnimation.cancel()

            };

            val ad2Tv = mHintDialog?.getView(R.id.dialog_setup_ad_load_tv) as TextView?

            ad2AlphaAnimation.setAnimationListener(object : Animation.AnimationListener {

                override fun onAnimationRepeat(animation: Animation?) {
                    // Cycles the dot count through 0, 1, 2 and 3. For example, text of length 3
                    // gives (3 + 1) % 4 = 0, so it resets to empty.
                    ad2Tv?.text = "...".subSequence(0, (ad2Tv!!.text.toString().length + 1) % 4)
                }

                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }

            })

            mHintDialog?.show()

            ad2Tv?.startAnimation(ad2AlphaAnimation)

            // Drops any earlier pending ad or dismissal task before posting this ad launch.
            MainHandler.remove(currentRunnable)

            currentRunnable = Runnable {

                // Rechecked because the activity may have finished during the 3000 ms wait.
                if (isValid(activity)) {

                    AdProxy.showAd(activity, AdId.COMMON_VIDEO, object : AdShowListener() {

                        override fun onAdShowFailure(p0: String?, p1: Ad?) {

                            mHintDialog?.hide()

                            // Both failure and close hide the loading dialog and continue after
                            // 500 ms, so the setup goes on whether or not an ad was seen.
                            MainHandler.post(500) {
                                action.invoke()
                            }

                        }

                        override fun onAdRewarded(p0: String?, p1: Ad?) {

                        }

                        override fun onNative(p0: String?, p1: View?, p2: Ad?) {

                        }

                        override fun onAdClicked(p0: String?, p1: Ad?) {

                        }

                        override fun onAdShow(p0: String?, p1: Ad?) {
                            OperationStatUtil.get().record("广告_所有广告场景广告展示成功", "30062", StatObject("event_info", AdId.COMMON_VIDEO))
                        }

                        override fun onAdClosed(p0: String?, p1: Boolean, p2: Ad?) {

                            mHintDialog?.hide()

                            MainHandler.post(500) {
                                action.invoke()
                            }

                        }

                    })

                }

            }

            MainHandler.post(3000, currentRunnable)

            OperationStatUtil.get().record("来电秀设置中_展示", "")

        }

    }

    /**
     * Permission hint that runs action only when its button is pressed; other dismissals leave the
     * chain unfinished.
     */
    private fun showPermissionHintDialog(activity: Activity, action: () -> Unit = {}) {

        mHintDialog?.hide()

        if(isValid(activity)) {

            mHintDialog = SetupHintDialog(activity, R.layout.dialog_setup_permission_hint, intArrayOf(R.id.dialog_setup_permission_hint_bt)) { id ->
                if (R.id.dialog_setup_permission_hint_bt == id) {
                    // Hidden before action runs, so a dialog that action opens is not hidden by
                    // this one.
                    mHintDialog?.hide()

                    action.invoke()

                    OperationStatUtil.get().record("补充授权_弹窗_点击", "")

                }
            }

            mHintDialog?.show()

            OperationStatUtil.get().record("补充授权_弹窗_展示", "")

        }

    }

    /**
     * Second-stage hint shown when necessary permissions are still missing after the first request
     * round.
     */
    internal fun showPermissionHint2Dialog(activity: Activity, action: () -> Unit = {}) {

        mHintDialog?.hide()

        if(isValid(activity)) {

            mHintDialog =
                SetupHintDialog(
                    activity,
                    R.layout.dialog_setup_permission_hint2,
                    intArrayOf(R.id.dialog_setup_permission_hint2_bt)
                ) { id ->
                    if (R.id.dialog_setup_permission_hint2_bt == id) {
                        mHintDialog?.hide()

                        action.invoke()

                        OperationStatUtil.get().record("核心授权_弹窗_点击", "")

                    }
                };

            mHintDialog?.show()

            OperationStatUtil.get().record("核心授权_弹窗_展示", "")

        }

    }

    /**
     * Shows the success or failure layout, asks the preview to play right away, and after
     * SHOW_OVER_TIME hides the dialog, empties the slot and runs action.
     */
    private fun showOverDialog(
        activity: Activity,
        result: Boolean,
        action: () -> Unit = {}
    ) {

        mHintDialog?.hide()

        if(isValid(activity)) {

            mHintDialog =
                if (result) SetupHintDialog(activity, R.layout.dialog_setup_success_over) else SetupHintDialog(
                    activity,
                    R.layout.dialog_setup_fail_over
                );
            mHintDialog?.show()

            // This removal also cancels an ad launch that is still waiting in currentRunnable.
            MainHandler.remove(currentRunnable)

            currentRunnable = Runnable {

                mHintDialog?.hide()

                mHintDialog = null

                action.invoke()

            }

            MainHandler.post(SHOW_OVER_TIME, currentRunnable)

            EventBus.getDefault().post(PreviewVideoEvent(PreviewVideoEvent.TYPE_PLAY))

            OperationStatUtil.get().record(if (result) "来电秀_设置成功_展示" else "来电秀_设置失败_展示", "")

        }

    }

    /**
     * The model is nullable here and passed through unchanged to setupCallProperty.
     */
    private fun defaultSetup(activity: Activity, model: VideoModel?, usingKey: Long, effect: Int) {

        if (CallShowPermission.isSupportAutoAccessibility()) {

            // The permission check comes first here, so the ad plays only after permissions
            // resolve to true; false goes straight to the failure dialog.
            checkAndAuthorizationPermission(activity) {

                if (it) {

                    showAdDialog(activity) {

                        setupCallProperty(model, usingKey, effect)

                        showOverDialog(activity, true)

                    }

                } else {

                    showOverDialog(activity, false)

                }

            }
        } else {

            // Without automatic accessibility the ad plays first. Permissions are checked
            // afterwards, and a denial still ends on the failure dialog.
            showAdDialog(activity) {

                if (CallShowPermission.checkRequestPermissionAndSettingPermission(activity)) {

                    setupCallProperty(model, usingKey, effect)

                    showOverDialog(activity, true)

                } else {

                    CallShowPermission.showCallPermissionDialog(activity) {
                        if (it) {
                            setupCallProperty(model, usingKey, effect)
                        }
                        showOverDialog(activity, it)
                    }

                }

            }
        }

    }

    /**
     * Same chain as defaultSetup, with a non-null model and the SetupDialog's chosen key and
     * effect.
     */
    internal fun customizeSetup(activity: Activity, model: VideoModel, usingKey: Long, effect: Int) {

        if (CallShowPermission.isSupportAutoAccessibility()) {

            checkAndAuthorizationPermission(activity) {

                if (it) {

                    showAdDialog(activity) {

                        setupCallProperty(model, usingKey, effect)

                        showOverDialog(activity, true)

                    }

                } else {

                    showOverDialog(activity, false)

                }

            }
        } else {

            showAdDialog(activity) {

                if (CallShowPermission.checkRequestPermissionAndSettingPermission(activity)) {

                    setupCallProperty(model, usingKey, effect)

                    showOverDialog(activity, true)

                } else {

                    CallShowPermission.showCallPermissionDialog(activity) {
                        if (it) {
                            setupCallProperty(model, usingKey, effect)
                        }
                        showOverDialog(activity, it)
                    }

                }

            }
        }

    }

    /**
     * Fire-and-forget write on the IO dispatcher. Callers show the success dialog right after
     * launching it, without waiting for the write to finish.
     */
    internal fun setupCallProperty(model: VideoModel?, usingKey: Long, effect: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            CallUtil.setCallProperty(model, usingKey, effect) }
    }

}
