package com.calrenor.money.ad

import android.app.Application
import android.os.Process
import com.calrenor.base.util.AppUtils
import com.domestic.DomesticConfig
import com.domestic.DomesticLib

/**
 * The app's entry to the ad SDK.
 */
object SDKLib {
    /**
     * One instance per process, shared by SideManager's registration and by the callers of
     * appExit.
     */
    private val appStateManager = AppStateManager()

    fun getAppStateManager() = appStateManager

    /**
     * An unknown process name counts as the main process, as in ZApplication.
     */
    fun isMainProcess(app: Application): Boolean {
        val name = AppUtils.getProcessName(app, Process.myPid())
        return name.isNullOrEmpty() || name == app.packageName
    }

    fun init(app: Application, config: DomesticConfig, debug: Boolean) {
        val lib = DomesticLib.getInstance()
        // Switches and configs the SDK receives from its server reach the app here.
        lib.switchListener = AuditSwitch::onSwitchChanged
        lib.configListener = AuditSwitch::onConfigChanged
        // A switch stored by an earlier run applies until the server sends a new one.
        if (AuditSwitch.isOpen(AuditFun.AD)) lib.openAd() else lib.closeAd()
        // Listeners and the ad state are set first, so nothing the SDK reports during init is
        // missed.
        lib.init(app, config, debug)
    }

    fun onDestroy() {
        DomesticLib.getInstance().destroy()
    }
}
