// Stand-in for the ad SDK's ad model and splash configs (com.base.custom, not served by any
// registry).
package com.base.custom

import android.app.Activity

class Ad(val adId: String?)

data class LaunchSplashConfig(val adId: String?, val adUnitId: String, val placementId: String)

data class FrontSplashConfig(val adId: String?, val activityClass: Class<out Activity>?)
