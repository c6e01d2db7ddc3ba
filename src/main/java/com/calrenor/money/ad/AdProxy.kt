package com.calrenor.money.ad

import android.app.Activity
import com.domestic.AdShowListener
import com.domestic.DomesticLib

object AdProxy {
    /**
     * Video ads to preload: none while the ad switch is off.
     */
    fun getPreloadAdSize(): Int = if (AuditSwitch.isOpen(AuditFun.AD)) 1 else 0

    /**
     * adId may be null; MediaSplashActivity passes the null default for a scene without an id.
     */
    fun showAd(activity: Activity, adId: String?, listener: AdShowListener) {
        DomesticLib.getInstance().showAd(activity, adId, listener)
    }
}
