package com.calrenor.money.activate

import com.apollo.log.ALog
import com.calrenor.base.GlobalApplication
import com.calrenor.core.account.LoginHelper
import com.calrenor.core.net.base.fetch
import com.calrenor.core.net.umk.TokenManager
import com.calrenor.core.net.zt.ZtApi
import com.calrenor.core.net.zt.ZtRetrofitUtils

/**
 * Reports an activation event of this user (uk) to the ZT server.
 */
object ActivateHelper {
    private const val TAG = "ActivateHelper"

    fun activate(eventType: Int) {
        // The report names the user, so on a first launch it waits for the login under way.
        LoginHelper().login(GlobalApplication.get(), object : LoginHelper.LoginListener {
            // Runs at once when a token is already stored, otherwise after the login answers.
            override fun onSuccess() = report(eventType)
            // A failed login drops the event; nothing retries it.
            override fun onFail() {
                ALog.e(TAG, "activate $eventType: not logged in")
            }
        }, false)
    }

    private fun report(eventType: Int) {
        // The uk is read from settings at send time, so it is the one the login just stored.
        ZtRetrofitUtils.getInstance()!!.create(ZtApi::class.java).activate(TokenManager.getUk(), eventType)
            .fetch({ ALog.d(TAG, "activate $eventType reported") }, { ALog.e(TAG, "activate $eventType failed: $it") })
    }
}
