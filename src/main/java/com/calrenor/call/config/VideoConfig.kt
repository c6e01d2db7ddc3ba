package com.calrenor.call.config

/**
 * Video settings shared by every video page of the process.
 */
object VideoConfig {
    /** Muted: set by the sound button, cleared by a volume key or a category switch. */
    var isCloseVolume = false
    /** The home category tab the feed was opened in. */
    var currentIndex = 0
    /** Set once the home feed has restored its last position. */
    var homeFragmentInit = false
}
