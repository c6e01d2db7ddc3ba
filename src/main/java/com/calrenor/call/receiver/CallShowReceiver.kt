/*
 * Listens for phone-state broadcasts and drives the incoming-call overlay. Ringing shows the
 * overlay through CallShowService, and going off-hook or idle hides it. Each broadcast becomes a
 * CallBean holding the current call state and the incoming number, unless generatePhoneCallBean
 * returns null, in which case it is skipped.
 */
package com.calrenor.call.receiver

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import com.calrenor.call.bean.CallBean
import com.calrenor.call.calling.CallShowService
import com.calrenor.call.permission.compat.CompatPermission
import com.calrenor.core.stat.OperationStatUtil

class CallShowReceiver : BroadcastReceiver() {
    private val TAG = "Test:" + CallShowReceiver::class.java.simpleName

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return
        // Outgoing-call broadcasts are ignored, so only phone-state broadcasts reach the state
        // switch.
        if (Intent.ACTION_NEW_OUTGOING_CALL == intent.action) {
            return
        }
        generatePhoneCallBean(context, intent)?.let {
            when (it.state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    //打进电话/响铃
                    OperationStatUtil.get().record("来电_事件", "")
                    startCallingShow(context, it)
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    //接通（无论打进还是打出的电话）
                    endCallingShow(context, it)
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    //挂断
                    endCallingShow(context, it)
                }
            }
        }
    }

    /**
     *  从 Intent 拿到电话信息
     *  Android P 及以上号码为空且已有通话记录权限时忽略
     */
    private fun generatePhoneCallBean(context: Context, intent: Intent): CallBean? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The state is taken from TelephonyManager at receive time, not from an intent extra.
        val callState = telephonyManager.callState
        val phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
        // On Android P and later, a blank number is skipped only while call-log permission is
        // held. Without that permission the bean is still built, with an empty number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
            && phoneNumber.isNullOrBlank()
            && CompatPermission.hasSelfPermission(context, Manifest.permission.READ_CALL_LOG)
        ) {
            return null
        } else {
            // A null number becomes "", so CallBean always receives a non-null string.
            return CallBean(callState, phoneNumber?:"")
        }
    }

    /**
     *  开启来电悬浮
     */
    private fun startCallingShow(context: Context, callBean: CallBean) {
        CallShowService.showCallShowView(context, callBean)
    }

    /**
     *  终止来电悬浮
     */
    private fun endCallingShow(context: Context, callBean: CallBean) {
        CallShowService.hideCallShowView(context, callBean)
    }
}
