/*
 * A process-wide singleton that sets up the SDK layer once per process. init stores the options
 * and application in every process, but only in the main process does it copy option flags into
 * GlobalConfig, build a DomesticConfig from ad ids, keys and the stored privacy consent, start
 * SDKLib and set up crash reporting. SideManager.init runs in every process. Because options is
 * lateinit, init must run before anything reads it.
 */
package com.calrenor.money

import android.app.Application
import com.apollo.log.ALog
import com.base.custom.FrontSplashConfig
import com.base.custom.LaunchSplashConfig
import com.domestic.DomesticConfig
import com.calrenor.base.util.AppUtils
import com.calrenor.core.net.umk.TokenManager
import com.calrenor.money.ad.AdIdManager
import com.calrenor.money.ad.AdProxy
import com.calrenor.money.ad.AdScene
import com.calrenor.money.ad.AuditFun
import com.calrenor.money.ad.AuditSwitch
import com.calrenor.money.ad.SDKLib
import com.calrenor.money.upgrade.UpgradeHelper
import com.calrenor.shell.ZConfig
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport

class InternalManager private constructor() {
    /**
     * Lateinit, so reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var options: SdkOptions
        private set
    var application: Application? = null
        private set
    /**
     * Assigned only in the main process, so it stays null in any other process.
     */
    var moneySdkCallback: MoneySdkCallback? = null
        private set

    companion object {
        private var mInstance: InternalManager? = null
        @JvmStatic
        val instance: InternalManager
            get() {
                if (mInstance == null) {
                    // The second null check inside the lock stops a thread that waited on the lock
                    // from building a second instance.
                    synchronized(InternalManager::class.java) {
                        if (mInstance == null) {
                            mInstance = InternalManager()
                        }
                    }
                }
                return mInstance!!
            }
    }

    fun init(application: Application, moneySdkCallback: MoneySdkCallback?, options: SdkOptions) {
        this.options = options
        this.application = application
        // Consent is read once, before the process check, so the SDK config and the closing log
        // line see the same value.
        val isAgree = PrivacyData.isInitAgree()
        if (SDKLib.isMainProcess(application)) {
            this.moneySdkCallback = moneySdkCallback
            GlobalConfig.isDebugMode = options.isInDebugMode
            GlobalConfig.alwaysShowLog = options.isAlwaysShowLog
            GlobalConfig.moneyReleaseEnv = options.isMoneyReleaseEnv
            GlobalConfig.acVersion = options.acVersion
            GlobalConfig.showHeader = options.isShowHeader
            GlobalConfig.defaultHeader = options.isDefaultHeader
            GlobalConfig.needGuide = options.isNeedGuide
            // The launch splash takes its ad id from the KAIPING scene and the default unit and
            // placement ids from the options.
            val launchSplashConfig = LaunchSplashConfig(AdIdManager.getAdId(AdScene.Big.KAIPING, null), options.defaultConfig.adUnitId, options.defaultConfig.placementId)
            val frontSplashConfig = FrontSplashConfig(AdIdManager.getAdId(AdScene.Big.KAIPINGQIANTAI, null), options.splashFrontActivityClass)
            val builder = DomesticConfig.Builder()
                    .appKey(options.appKey)
                    .appID(options.appId)
                    .gdtAppId(options.gdtKey)
                    .ksAppId(options.kuaishouKey)
                    .baiDuAppId(options.baiDuKey)
                    .channel(options.channel)
                    .uk(TokenManager.getUk())
                    .domainName(ZConfig.ztHost())
                    .preloadAdSize(AdProxy.getPreloadAdSize()) //预加载多少个视频广告
                    .agreePrivacy(isAgree) //隐私信息接口
                    .launchSplashConfig(launchSplashConfig) //启动开屏
                    .frontSplashConfig(frontSplashConfig) //前台开屏
                    .frontSplashTime((10 * 60 * 1000).toLong()) //前台开屏时间间隔
                    .downloadConfirmation(AuditSwitch.isOpen(AuditFun.DOWNLOAD_TOAST))
            val config = builder.build()
            SDKLib.init(application, config, options.isInDebugMode)
            initBugly(application, options.channel)
        }
        // This call sits outside the main-process branch, so it also runs in secondary processes.
        SideManager.init(application, options.isInDebugMode)
        ALog.v(PrivacyData.TAG, "初始化设置，是否同意隐私政策：$isAgree")
    }

    fun destroy() {
        SDKLib.onDestroy()
    }

    private fun initBugly(context: Application, channelCode: String) {
        UpgradeHelper.INSTANCE.init(context)
        // The name is looked up from the current pid and may be null.
        val currentProcessName: String? = AppUtils.getProcessName(context, android.os.Process.myPid())
        val strategy = CrashReport.UserStrategy(context)
        // 只在主进程（或无法获取进程名时）上报
        strategy.isUploadProcess = currentProcessName == null || currentProcessName == context.packageName
        strategy.appChannel = channelCode
        // The debug argument is always false here, whatever options.isInDebugMode says.
        Bugly.init(context.applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
    }


}
