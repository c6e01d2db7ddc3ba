// Stand-in for the domestic ad SDK's ad callbacks (not served by any registry).
package com.domestic

import android.view.View
import com.base.custom.Ad

abstract class AdShowListener {
    open fun onAdShowFailure(p0: String?, p1: Ad?) {}
    open fun onAdRewarded(p0: String?, p1: Ad?) {}
    open fun onNative(p0: String?, p1: View?, p2: Ad?) {}
    open fun onAdClicked(p0: String?, p1: Ad?) {}
    open fun onAdShow(p0: String?, p1: Ad?) {}
    open fun onAdClosed(p0: String?, p1: Boolean, p2: Ad?) {}
}
