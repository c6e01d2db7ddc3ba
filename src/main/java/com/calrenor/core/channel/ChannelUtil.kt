package com.calrenor.core.channel

import android.content.pm.PackageManager
import com.calrenor.base.GlobalApplication

object ChannelUtil {
    /**
     * The distribution channel the build was packaged for: the manifest meta-data "CHANNEL", else
     * "official".
     */
    fun getChannelName(): String {
        val app = GlobalApplication.get()
        // GET_META_DATA is needed here; without it metaData is null and every build reads as
        // "official".
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: "official"
    }
}
