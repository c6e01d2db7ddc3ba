package com.calrenor.shell

/**
 * ztHost reads the property at call time, so it must be set before the first request.
 */
object ZConfig {
    class DefaultConfig(val adUnitId: String, val placementId: String)

    // The launch splash's fallback ad unit, used when the ad server gives none.
    val defaultConfig = DefaultConfig("YOUR_AD_UNIT_ID", "YOUR_PLACEMENT_ID")

    /**
     * The ZT server; the system property "calrenor.host" points it elsewhere (the stub server).
     */
    fun ztHost(): String = System.getProperty("calrenor.host", "https://zt.api.example/")
}
