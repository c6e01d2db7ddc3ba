package com.calrenor.money.splash

import android.app.Activity
import android.os.Bundle
import com.base.custom.Ad
import com.calrenor.money.ad.AdIdManager
import com.calrenor.money.ad.AdProxy
import com.calrenor.money.ad.AdScene
import com.domestic.AdShowListener

/**
 * Shows the splash ad of adScene, then goes on with goNext once the ad closes or fails.
 */
abstract class MediaSplashActivity : Activity() {
    /**
     * Read in onCreate, after construction, so a subclass's override is already set.
     */
    protected open val adScene = AdScene.Big.KAIPING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdProxy.showAd(this, AdIdManager.getAdId(adScene, null), object : AdShowListener() {
            override fun onAdShowFailure(p0: String?, p1: Ad?) = next()

            override fun onAdClosed(p0: String?, p1: Boolean, p2: Ad?) = next()
        })
    }

    /**
     * Both ad outcomes end here. goNext comes before finish, so the next screen is started before
     * the splash goes.
     */
    private fun next() {
        goNext()
        finish()
    }

    abstract fun goNext()
}
