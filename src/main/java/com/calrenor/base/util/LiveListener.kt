package com.calrenor.base.util

import androidx.lifecycle.Lifecycle
import com.calrenor.call.protocol.IListener

/**
 * Passes results on to listener only while lifecycle is not destroyed, so a late response does
 * not reach a screen that is gone.
 */
class LiveListener<T>(private val lifecycle: Lifecycle, private val listener: IListener<T>) : IListener<T> {
    override fun onSuccess(data: T?) {
        if (isAlive()) listener.onSuccess(data)
    }

    override fun onFailure(msg: String?) {
        if (isAlive()) listener.onFailure(msg)
    }

    private fun isAlive() = lifecycle.currentState != Lifecycle.State.DESTROYED
}
