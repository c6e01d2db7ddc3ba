package com.calrenor.money

import android.app.Activity
import com.base.custom.Ad
import com.calrenor.money.ad.AdProxy
import com.domestic.AdShowListener

class RewardVideoHelper {
    /**
     * Shows a rewarded video; result is true only when the reward was granted before it closed.
     */
    fun showRewardVideoAd(activity: Activity, adId: String, result: (Boolean) -> Unit) {
        // Set by onAdRewarded and read at close, so a video closed before the reward answers
        // false.
        var rewarded = false
        AdProxy.showAd(activity, adId, object : AdShowListener() {
            override fun onAdRewarded(p0: String?, p1: Ad?) {
                rewarded = true
            }

            // A show that fails never closes, so the result is answered here instead.
            override fun onAdShowFailure(p0: String?, p1: Ad?) = result(false)

            override fun onAdClosed(p0: String?, p1: Boolean, p2: Ad?) = result(rewarded)
        })
    }
}
