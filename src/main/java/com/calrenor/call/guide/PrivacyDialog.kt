package com.calrenor.call.guide

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.calrenor.call.R

/**
 * Asks for the privacy agreement; it closes only through agree or disagree.
 */
class PrivacyDialog(activity: Activity, private val listener: ActionListener) : Dialog(activity) {

    interface ActionListener {
        fun clickButton(isAgree: Boolean)

        fun clickProtocol(protocol: String)
    }

    init {
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        findViewById<View>(R.id.privacy_service_protocol)?.setOnClickListener { listener.clickProtocol("ServiceProtocol") }
        findViewById<View>(R.id.privacy_privacy_protocol)?.setOnClickListener { listener.clickProtocol("PrivacyProtocol") }
        findViewById<View>(R.id.privacy_agree_bt)?.setOnClickListener { answer(true) }
        findViewById<View>(R.id.privacy_disagree_bt)?.setOnClickListener { answer(false) }
    }

    private fun answer(isAgree: Boolean) {
        dismiss()
        listener.clickButton(isAgree)
    }
}
