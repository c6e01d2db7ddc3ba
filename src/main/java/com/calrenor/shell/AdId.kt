package com.calrenor.shell

/**
 * The app's ad ids.
 */
object AdId {
    const val COMMON_VIDEO = "common_video"
    /**
     * The ids AdIdManager hands out for the two splash scenes.
     */
    const val SPLASH = "splash"
    const val FRONT_SPLASH = "front_splash"
}
