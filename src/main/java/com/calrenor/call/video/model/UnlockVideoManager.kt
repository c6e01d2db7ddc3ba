package com.calrenor.call.video.model

import com.calrenor.core.sp.SPUtil

/**
 * Locked videos unlocked by a rewarded ad; they stay unlocked.
 */
object UnlockVideoManager {
    /**
     * One boolean per vid, e.g. key "VIDEO_UNLOCK_42"; nothing here ever clears it.
     */
    fun isUnlock(vid: String): Boolean = SPUtil.get().getBoolean("VIDEO_UNLOCK_$vid", false)

    fun unlock(vid: String) = SPUtil.get().putBoolean("VIDEO_UNLOCK_$vid", true)
}
