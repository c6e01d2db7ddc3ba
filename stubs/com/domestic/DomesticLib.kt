// Stand-in for the domestic ad SDK's entry point (not served by any registry). It has no ads: it
// keeps the config, the open/closed state and the switch and config listeners handed to it, and
// every ad asked for fails, unless a test sets rewardAds.
package com.domestic

import android.app.Activity
import android.app.Application
import com.base.custom.Ad

class DomesticLib private constructor() {
    var config: DomesticConfig? = null
        private set
    var isAdOpen = true
        private set
    var switchListener: ((id: String, isOn: Boolean) -> Unit)? = null
    var configListener: ((id: String, value: String) -> Unit)? = null
    var rewardedAuxiliary: Pair<Boolean, Boolean>? = null
        private set

    // Set only by tests: ads asked for are then shown, rewarded and closed.
    var rewardAds = false

    fun init(app: Application, config: DomesticConfig, debug: Boolean) {
        this.config = config
    }

    fun openAd() {
        isAdOpen = true
    }

    fun closeAd() {
        isAdOpen = false
    }

    fun setRewardedAuxiliary(a: Boolean, b: Boolean) {
        rewardedAuxiliary = Pair(a, b)
    }

    fun showAd(activity: Activity, adId: String?, listener: AdShowListener) {
        if (!isAdOpen || !rewardAds) {
            listener.onAdShowFailure(adId, null)
            return
        }
        val ad = Ad(adId)
        listener.onAdShow(adId, ad)
        listener.onAdRewarded(adId, ad)
        listener.onAdClosed(adId, true, ad)
    }

    fun destroy() {
        config = null
        switchListener = null
        configListener = null
    }

    companion object {
        private val instance = DomesticLib()

        @JvmStatic
        fun getInstance() = instance
    }
}
