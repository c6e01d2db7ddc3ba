// Stand-in for the domestic ad SDK's configuration (not served by any registry): keeps what the
// builder is given.
package com.domestic

import com.base.custom.FrontSplashConfig
import com.base.custom.LaunchSplashConfig

class DomesticConfig private constructor() {
    var appKey: String? = null
    var appId: String? = null
    var gdtAppId: String? = null
    var ksAppId: String? = null
    var baiDuAppId: String? = null
    var channel: String? = null
    var uk: String? = null
    var domainName: String? = null
    var preloadAdSize = 0
    var agreePrivacy = false
    var launchSplashConfig: LaunchSplashConfig? = null
    var frontSplashConfig: FrontSplashConfig? = null
    var frontSplashTime = 0L
    var downloadConfirmation = false

    class Builder {
        private val config = DomesticConfig()

        fun appKey(v: String?) = apply { config.appKey = v }
        fun appID(v: String?) = apply { config.appId = v }
        fun gdtAppId(v: String?) = apply { config.gdtAppId = v }
        fun ksAppId(v: String?) = apply { config.ksAppId = v }
        fun baiDuAppId(v: String?) = apply { config.baiDuAppId = v }
        fun channel(v: String?) = apply { config.channel = v }
        fun uk(v: String?) = apply { config.uk = v }
        fun domainName(v: String?) = apply { config.domainName = v }
        fun preloadAdSize(v: Int) = apply { config.preloadAdSize = v }
        fun agreePrivacy(v: Boolean) = apply { config.agreePrivacy = v }
        fun launchSplashConfig(v: LaunchSplashConfig) = apply { config.launchSplashConfig = v }
        fun frontSplashConfig(v: FrontSplashConfig) = apply { config.frontSplashConfig = v }
        fun frontSplashTime(v: Long) = apply { config.frontSplashTime = v }
        fun downloadConfirmation(v: Boolean) = apply { config.downloadConfirmation = v }
        fun build() = config
    }
}
