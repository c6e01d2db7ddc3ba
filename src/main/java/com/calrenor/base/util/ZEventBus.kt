package com.calrenor.base.util

import org.greenrobot.eventbus.EventBus

object ZEventBus {
    fun register(subscriber: Any) {
        // EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
