package com.calrenor.money

import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey

object ABTestUtil {
    /**
     * The status is read from settings on every access, never cached, so it turns LOADED as soon
     * as the group is stored.
     */
    enum class AB_STATUS { LOADING, LOADED }

    // Loaded once the user's AB group has been stored.
    val abStatus: AB_STATUS
        get() = if (SPUtil.get().getString(SpKey.AB_TEST_USER_TYPE, "").isEmpty()) AB_STATUS.LOADING else AB_STATUS.LOADED
}
