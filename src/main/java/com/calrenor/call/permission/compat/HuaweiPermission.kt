package com.calrenor.call.permission.compat

import android.content.Context
import android.content.Intent

object HuaweiPermission : ICompatPermission by DefaultPermission {
    override fun gotoAutoStartSetting(context: Context) {
        val intent = Intent().setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        context.openVendorPage(intent) { DefaultPermission.gotoAutoStartSetting(context) }
    }
}
