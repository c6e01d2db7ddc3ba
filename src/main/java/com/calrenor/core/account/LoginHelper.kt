package com.calrenor.core.account

import android.content.Context
import com.calrenor.core.net.base.fetch
import com.calrenor.core.net.umk.TokenManager
import com.calrenor.core.net.zt.ZtApi
import com.calrenor.core.net.zt.ZtRetrofitUtils
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey
import java.util.UUID
import java.util.WeakHashMap

/**
 * Logs this device in on the ZT server and stores the token, user id and uk that TokenManager answers.
 */
class LoginHelper {
    interface LoginListener {
        fun onSuccess()
        fun onFail()
    }

    /**
     * A stored login is kept unless [force]; the device id is a random UUID kept under KEY_OAID.
     */
    fun login(context: Context, listener: LoginListener, force: Boolean) {
        // A stored token counts as logged in; force skips this check and always asks the server
        // again.
        if (!force && TokenManager.getToken().isNotEmpty()) {
            listener.onSuccess()
            return
        }
        // A login already under way for this application answers this caller too.
        val app = context.applicationContext
        // Keyed by the application context, so callers from different activities share one
        // request.
        waiting[app]?.let { it.add(listener); return }
        val all = mutableListOf(listener).also { waiting[app] = it }
        val sp = SPUtil.get()
        // The device id is made once and then reused, so every later login names the same device.
        val deviceId = sp.getString(SpKey.KEY_OAID, "").ifEmpty {
            UUID.randomUUID().toString().also { sp.putString(SpKey.KEY_OAID, it) }
        }
        ZtRetrofitUtils.getInstance()!!.create(ZtApi::class.java).login(deviceId, context.packageName).fetch({ data ->
            waiting.remove(app)
            // An answer with code 0 but no token still counts as a failure.
            if (data?.token.isNullOrEmpty()) {
                all.forEach { it.onFail() }
            } else {
                sp.putString(SpKey.KEY_TOKEN, data!!.token!!)
                // A missing userId or uk is stored as an empty string, which TokenManager reads as
                // not set.
                sp.putString(SpKey.KEY_USERID, data.userId ?: "")
                sp.putString(SpKey.KEY_UK, data.uk ?: "")
                all.forEach { it.onSuccess() }
            }
        }, { waiting.remove(app); all.forEach { it.onFail() } })
    }

    companion object {
        private val waiting = WeakHashMap<Context, MutableList<LoginListener>>()
    }
}
