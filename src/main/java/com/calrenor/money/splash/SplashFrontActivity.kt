package com.calrenor.money.splash

import com.calrenor.money.ad.AdScene

/**
 * The splash the ad SDK shows over the app when it comes back to the foreground.
 */
class SplashFrontActivity : MediaSplashActivity() {
    /**
     * AdIdManager maps this scene to AdId.FRONT_SPLASH.
     */
    override val adScene = AdScene.Big.KAIPINGQIANTAI

    // Closing the ad uncovers the screen the user came back to.
    override fun goNext() {}
}
