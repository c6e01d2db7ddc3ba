/*
 * Keeps per-feature audit switches in SPUtil under each AuditFun.id and reports them through
 * isOpen, which defaults to on. It also reacts to remote changes: the AD switch opens or closes
 * ads in DomesticLib, and the AD_TOAST_SWITCH config sets rewarded auxiliary options.
 */
package com.calrenor.money.ad

import com.domestic.DomesticLib
import com.calrenor.core.sp.SPUtil

object AuditSwitch {
    fun isOpen(function: AuditFun,def:Boolean = true):Boolean {
        return SPUtil.get().getBoolean(function.id,def)
    }

    fun onSwitchChanged(id:String,isOn:Boolean) {
        try {
            var function = findFun(id)
            // The value is stored even when findFun returns null, so unknown ids are still saved.
            SPUtil.get().putBoolean(id,isOn)
            if (function != null) {
                when (function) {
                    AuditFun.AD -> if (isOn) {
                        DomesticLib.getInstance().openAd()
                    } else {
                        DomesticLib.getInstance().closeAd()
                    }
                    else -> {

                    }
                }
            }
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun onConfigChanged(id:String, varValue:String){
        var function = findFun(id)
        if (function != null) {
            when (function) {
                AuditFun.AD_TOAST_SWITCH -> {
                    var arr:ArrayList<String>? = null
                    if (varValue.contains(",")) {
                        arr = varValue.split(",") as ArrayList<String>
                    } else if (varValue.contains(",")) {
                        arr = varValue.split(",") as ArrayList<String>
                    }
                    // For example, "1,1,0" gives ar0 = true and ar1 = false, so
                    // setRewardedAuxiliary(false, true) is called, third field first. A value with
                    // no comma leaves arr null, and nothing is called.
                    if (arr!=null && arr.size>=1 && arr[0] == "1") {
                        var ar0:Boolean = arr.size>=2 && arr[1] == "1"
                        var ar1:Boolean = arr.size>=3 && arr[2] == "1"

                        DomesticLib.getInstance().setRewardedAuxiliary(ar1,ar0)
                    }
                }
                else -> {

                }
            }
        }
    }
}
