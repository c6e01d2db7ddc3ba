package com.calrenor.money.upgrade

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import com.apollo.log.ALog
import com.calrenor.base.util.isValid
import com.calrenor.core.net.base.fetch
import com.calrenor.core.net.zt.ZtApi
import com.calrenor.core.net.zt.ZtRetrofitUtils
import com.calrenor.money.ad.SDKLib

/**
 * Asks the ZT server for the newest version and offers it, in the resumed activity that SDKLib's
 * AppStateManager tracks, when its version code is higher than the installed one.
 */
class UpgradeHelper private constructor() {
    private var context: Context? = null

    fun init(context: Context) {
        // The application context, so holding it never keeps an activity alive.
        this.context = context.applicationContext
    }

    /**
     * [auto] is the check at start; a check the user asked for also says when there is nothing newer.
     */
    fun checkUpgrade(auto: Boolean) {
        // Does nothing before init.
        val ctx = context ?: return
        // The long version code, which also covers versionCodeMajor on newer Android versions.
        val installed = PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0))
        ZtRetrofitUtils.getInstance()!!.create(ZtApi::class.java).upgrade(installed).fetch({ info ->
            val current = SDKLib.getAppStateManager().resumedActivity?.takeIf { isValid(it) }
            // With no usable activity the dialog is skipped, and a check the user asked for falls
            // through to the toast.
            if (info != null && info.versionCode > installed && current != null) {
                AlertDialog.Builder(current)
                    .setTitle("发现新版本 ${info.versionName}")
                    .setPositiveButton("立即更新") { _, _ ->
                        current.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)))
                    }
                    .setNegativeButton("以后再说", null)
                    .show()
            } else if (!auto) {
                Toast.makeText(ctx, "已是最新版本", Toast.LENGTH_SHORT).show()
            }
        }, { ALog.e(TAG, "checkUpgrade failed: $it") })
    }

    companion object {
        private const val TAG = "UpgradeHelper"

        @JvmField
        val INSTANCE = UpgradeHelper()
    }
}
