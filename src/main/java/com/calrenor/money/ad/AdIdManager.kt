package com.calrenor.money.ad

import com.calrenor.shell.AdId

object AdIdManager {
    /**
     * The app's ad id for a scene, or def when the app has none for it.
     */
    fun getAdId(scene: String, def: String?): String? = when (scene) {
        AdScene.Big.KAIPING -> AdId.SPLASH
        AdScene.Big.KAIPINGQIANTAI -> AdId.FRONT_SPLASH
        else -> def
    }
}
