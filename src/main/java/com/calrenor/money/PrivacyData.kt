/*
 * Stores and reads privacy consent in SPUtil. switch_ always returns true, so isAgree depends only
 * on the stored agreement flag. isInitAgree also counts consent as given when the stored switch is
 * false.
 */
package com.calrenor.money

import com.apollo.log.ALog
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey

class PrivacyData {
    companion object {
        val TAG = "PrivacyData"
        fun switch_():Boolean {
            return true
        }

        fun agreePrivacy() {
            SPUtil.get().putBoolean(SpKey.PRIVACY_AGREE,true)
        }

        fun setPrivacySwitch(onoff:Boolean) {
            SPUtil.get().putBoolean("privacy_switch_off11",onoff)
        }

        fun isAgree(): Boolean {
            return SPUtil.get().getBoolean(SpKey.PRIVACY_AGREE,false) || !switch_()
        }

        fun isInitAgree(): Boolean {
            var agree = SPUtil.get().getBoolean(SpKey.PRIVACY_AGREE,false)
            // This defaults to true, so unless setPrivacySwitch(false) was called, only the stored
            // agreement counts.
            var switch = SPUtil.get().getBoolean("privacy_switch_off11",true)
            ALog.v(TAG,"初始化：$agree   $switch")
            return agree || !switch
        }
    }
}
