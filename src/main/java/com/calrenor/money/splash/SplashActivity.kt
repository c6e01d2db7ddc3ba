/*
 * Splash screen that records a flow event and a stat event when created and logs startup time on
 * resume. goNext sends users without stored privacy consent to the guide screen and everyone else
 * to the main call screen. The route is the same whether or not the ab data has loaded; only the
 * log message differs.
 */
package com.calrenor.money.splash

import android.os.Bundle
import com.apollo.log.ALog
import com.calrenor.base.GlobalApplication
import com.calrenor.core.arounter.ARouterUtils
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.money.ABTestUtil
import com.calrenor.money.FlowTracker
import com.calrenor.money.PrivacyData

class SplashActivity: MediaSplashActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FlowTracker.track(FlowTracker.Flow.APP_SPLASH)
        OperationStatUtil.get().record("开屏_展示", "")
    }

    override fun onResume() {
        super.onResume()
        // Logs the milliseconds elapsed since GlobalApplication.boostTime.
        ALog.i("JKL","onResume: "+(System.currentTimeMillis()-GlobalApplication.boostTime))
    }


    override fun goNext() {
        ALog.i("Splash","启动页 | ab状态="+ABTestUtil.abStatus)
        if (ABTestUtil.abStatus == ABTestUtil.AB_STATUS.LOADED) {
            ALog.i("Splash","启动页 | ab获取完成 | 跳转首页")
            // isAgree is true only when the consent flag was stored, because switch_ returns true.
            if(!PrivacyData.isAgree()) {
                ARouterUtils.navigation("/guide/GuideActivity")
            } else {
                ARouterUtils.navigation("/c/a/CallMainActivity")
            }
        } else {
            ALog.i("Splash","启动页 | ab获取中 | 跳转ab等待页")
            if(!PrivacyData.isAgree()) {
                ARouterUtils.navigation("/guide/GuideActivity")
            } else {
                ARouterUtils.navigation("/c/a/CallMainActivity")
            }
        }
    }
}
