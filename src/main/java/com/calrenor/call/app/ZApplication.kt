package com.calrenor.call.app

import android.app.Notification
import android.content.Context
import android.os.Process
import android.text.TextUtils
import androidx.multidex.MultiDex
import com.apollo.log.ALog
import com.calrenor.base.GlobalApplication
import com.calrenor.base.util.AppUtils
import com.calrenor.base.util.MachineUtil
import com.calrenor.base.util.TimeUtil
import com.calrenor.core.account.LoginHelper
import com.calrenor.core.arounter.ARouterUtils
import com.calrenor.core.channel.ChannelUtil
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.kl.BaseModuleLibApplication
import com.calrenor.kl.KLNotification
import com.calrenor.money.InternalManager
import com.calrenor.money.SdkOptions
import com.calrenor.money.activate.ActivateHelper
import com.calrenor.money.splash.SplashFrontActivity
import com.calrenor.shell.ZConfig

class ZApplication : BaseModuleLibApplication()  {

    companion object {
        lateinit var instance: ZApplication
            private set
        var boostTime = 0L

    }

    override fun onCreate() {
        super.onCreate()
        // Set before any other setup, so code run from the rest of onCreate can read instance.
        instance = this
        ALog.PRINT_LOG = false
        ALog.i("JKL", "ZApplication - onCreate : ${AppUtils.getProcessName(this, Process.myPid())}")
        GlobalApplication.boostTime = System.currentTimeMillis()
        // Other processes also create the Application; only the main and push processes run the
        // full setup.
        if (isMainProcess()) {
            initMainProcess()
        }
    }

    override fun getNotification(): Notification {
        // Also set here because this may be called in a process where initMainProcess has not run.
        GlobalApplication.setInstance(this)
        return KLNotification.getNotification(this)
    }

    override fun getNotificationId(): Int {
        return KLNotification.KEY_NOTIFICATION_ID
    }

    private fun initMainProcess() {
        GlobalApplication.setInstance(this);
        saveFirstInstallVersion()
        //初始化路由
        ARouterUtils.init(this)
        //初始化模块库
        val options = SdkOptions.Builder()
            .setAppKey("YOUR_APP_KEY")
            .setAppId("YOUR_APP_ID")
            .setBaiDuKey("YOUR_BAIDU_KEY")
            .setAppKeyInMoneyDebugEnv("YOUR_APP_KEY")
            .setTtKey("YOUR_APP_ID")
            .setGdtKey("YOUR_GDT_KEY")
            .setBearKey("YOUR_APP_KEY")
            .setKuaishouKey("YOUR_KUAISHOU_KEY")
            .setChannel(ChannelUtil.getChannelName())
            .setInDebugMode(false)
            .setMoneyReleaseEnv(true)
            .setShowHeader(true)
            .setIsShowAdInBalance(true)
            .setDefaultHeader(false)
            .setAcVersion("2185870333309598")
            .setAppVer(11)
            .setAppVerName("1.8.4")
            .setDefaultConfig(ZConfig.defaultConfig)
            .splashFrontActivityClass(SplashFrontActivity::class.java)
            .build()
        // The SDK is set up before login, the activation report and the stats call below.
        InternalManager.instance.init(this, null, options)
        login()
        activateReport()
        OperationStatUtil.get().record("\u542f\u52a8", "")
    }

    private fun activateReport() {
        // The flag key is built from the event type, for example key_report_event_type_6, so each
        // event type is reported at most once.
        val eventType = 6
        val flag = "key_report_event_type_$eventType";
        val state = SPUtil.get().getBoolean(flag, false);
        if (!state) {
            val installDate = MachineUtil.getInstallDate(this);
            val currentDate = TimeUtil.getYYMMDD(System.currentTimeMillis());
            // Activation is reported only on a later day than install, never on the install day
            // itself; the flag is stored only after reporting.
            if (installDate != currentDate) {
                ActivateHelper.activate(eventType);
                SPUtil.get().putBoolean(flag, true);
            }
        }
    }

    private fun login() {
        LoginHelper().login(this, object : LoginHelper.LoginListener {
            override fun onSuccess() {}

            override fun onFail() {}
        }, false)
    }

    private fun saveFirstInstallVersion() {
        // Zero means no version has been stored yet, so this runs only on first launch with empty
        // prefs.
        val installVersion = SPUtil.get().getInt(SpKey.KEY_INSTALL_VERSION, 0)
        if (installVersion == 0) {
            // Stores 11 when the install date equals today, otherwise 1.
            val moneyVer = if (MachineUtil.getInstallDate(this)
                    .equals(TimeUtil.getYYMMDD(System.currentTimeMillis()))
            ) 11 else 1;
            SPUtil.get().putInt(SpKey.KEY_INSTALL_VERSION, moneyVer)
        }
    }

    private fun isMainProcess(): Boolean {
        val processName = AppUtils.getProcessName(this, Process.myPid())
        // When the process name cannot be resolved, this process is assumed to be the main one.
        if (TextUtils.isEmpty(processName)) return true
        return TextUtils.equals(processName, packageName) || TextUtils.equals(
            processName,
            "$packageName:pushservice"
        )
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Secondary dex files must be loaded before any class in them is used.
        MultiDex.install(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // Only the processes that ran initMainProcess tear down what it created.
        if (!isMainProcess()) return
        //在此处/application被结束前销毁
        ARouterUtils.destroy()
        InternalManager.instance.destroy()
    }

}
