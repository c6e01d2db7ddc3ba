package com.calrenor.core.net.umk

import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey

/**
 * What the ZT login returned (stored by LoginHelper); empty before the first login.
 */
object TokenManager {
    fun getUk(): String = SPUtil.get().getString(SpKey.KEY_UK, "")

    /**
     * An empty string means no login yet; LoginHelper checks exactly that.
     */
    fun getToken(): String = SPUtil.get().getString(SpKey.KEY_TOKEN, "")

    fun getUserId(): String = SPUtil.get().getString(SpKey.KEY_USERID, "")
}
