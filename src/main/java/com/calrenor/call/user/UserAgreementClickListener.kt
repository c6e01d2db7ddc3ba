/*
 * A shared click listener that opens the web view route through ARouterUtils, passing the user
 * agreement page as "url".
 */
package com.calrenor.call.user

import android.view.View
import com.calrenor.core.arounter.ARouterUtils

internal object UserAgreementClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        ARouterUtils.navigation(
            "/web/WebViewActivity",
            "url",
            "https://downloads.example/download/userAgreement.htm"
        );
    }
}
