package com.calrenor.call.app

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Notification
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.calrenor.call.CallMainActivity
import com.calrenor.call.DefinitionVarActivity
import com.calrenor.call.DegreeVarActivity
import com.calrenor.call.PicturesVarActivity
import com.calrenor.call.R
import com.calrenor.call.SuggestVarActivity
import com.calrenor.call.TestHost
import com.calrenor.call.guide.GuideActivity
import com.calrenor.call.guide.adapter.GuideAdapter
import com.calrenor.call.video.protocol.VideoStatisticsProtocol
import com.calrenor.call.web.WebViewActivity
import com.calrenor.core.Actions
import com.calrenor.core.net.umk.TokenManager
import com.calrenor.core.sp.SPUtil
import com.calrenor.core.sp.SpKey
import com.calrenor.core.stat.OperationStatUtil
import com.calrenor.kl.KeepAliveService
import com.calrenor.money.InternalManager
import com.calrenor.money.PrivacyData
import com.calrenor.money.ad.AuditFun
import com.calrenor.money.ad.AuditSwitch
import com.calrenor.money.upgrade.UpgradeHelper
import com.calrenor.money.splash.SplashActivity
import com.calrenor.money.splash.SplashFrontActivity
import com.calrenor.shell.ZConfig
import com.domestic.DomesticLib
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = TestHost.start()
    }

    @Before
    fun media() = TestHost.start()

    private val app get() = RuntimeEnvironment.getApplication() as ZApplication
    private val lib get() = DomesticLib.getInstance()
    private val sp get() = SPUtil.get()
    private fun stub() = JsonParser.parseString(URL(System.getProperty("calrenor.host") + "stub/counts").readText()).asJsonObject
    private fun posted(path: String) = stub()["posted"].asJsonArray.map { it.asJsonObject }.filter { it["path"].asString == path }
    private fun activations() = posted("/zt/activate").count { it["params"].asJsonObject["uk"].asString == TokenManager.getUk() }
    private fun idle() = TestHost.waitFor(300) { false }
    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    private fun <T : Activity> start(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get()
    private fun nextIs(c: Class<*>) = next()!!.also { assertEquals(c.name, it.component!!.className) }
    private fun click(v: View?, id: Int) = v!!.findViewById<View>(id).performClick()
    private fun pkgInfo() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)

    @Test
    fun appStartSetsUpSdkLoginActivationAndKeepAlive() {
        val cfg = lib.config!!
        assertEquals(ZConfig.ztHost(), cfg.domainName)
        assertFalse(cfg.agreePrivacy)
        assertEquals("splash", cfg.launchSplashConfig!!.adId)
        assertEquals(SplashFrontActivity::class.java, cfg.frontSplashConfig!!.activityClass)
        assertTrue(TestHost.waitFor { TokenManager.getToken().isNotEmpty() })
        assertEquals("uk" + TokenManager.getUserId(), TokenManager.getUk())
        VideoStatisticsProtocol.normalStatistics("v1001", 2)
        assertTrue(TestHost.waitFor { posted("/call/statistics").any { it["authorization"]?.asString == TokenManager.getToken() } })
        // Robolectric's install time is long before today: the first launch reports activation, for the user logged in
        assertTrue(sp.getBoolean("key_report_event_type_6", false))
        assertTrue(TestHost.waitFor { activations() == 1 })
        assertEquals(1, posted("/zt/login").count { it["params"].asJsonObject["deviceId"].asString == sp.getString(SpKey.KEY_OAID, "") })
        assertEquals(1, sp.getInt("install_version", 0))
        assertTrue(OperationStatUtil.get().count("\u542f\u52a8") > 0)
        val svc = Robolectric.buildService(KeepAliveService::class.java, shadowOf(app).nextStartedService).create().get()
        assertEquals(1024, shadowOf(svc).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.shell_app_name), shadowOf(svc).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun activationOnlyOnADayAfterInstallAndOnce() {
        assertTrue(TestHost.waitFor { activations() == 1 })
        sp.putBoolean("key_report_event_type_6", false)
        sp.putInt("install_version", 0)
        val now = System.currentTimeMillis()
        pkgInfo().firstInstallTime = now
        app.onCreate()
        assertEquals(11, sp.getInt("install_version", 0))
        assertFalse(sp.getBoolean("key_report_event_type_6", false))
        pkgInfo().firstInstallTime = now - 86_400_000
        app.onCreate()
        app.onCreate()
        assertTrue(TestHost.waitFor { activations() == 2 })
        idle()
        assertEquals(2, activations())
        assertEquals(11, sp.getInt("install_version", 0))
    }

    @Test
    fun onlyMainAndPushProcessesRunStartSetup() {
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        fun runIn(name: String?): Boolean {
            am.setProcesses(listOfNotNull(name?.let { ActivityManager.RunningAppProcessInfo(it, Process.myPid(), null) }))
            sp.putInt("install_version", 0)
            val cfg = lib.config
            app.onCreate()
            assertEquals(name == null || name == app.packageName, cfg !== lib.config)
            return sp.getInt("install_version", 0) != 0
        }
        assertFalse(runIn(app.packageName + ":remote"))
        assertTrue(runIn(app.packageName + ":pushservice"))
        assertTrue(runIn(app.packageName))
        assertTrue(runIn(null))
    }

    @Test
    fun notificationButtonOpensMainAndContentOpensApp() {
        val n = app.getNotification()
        assertEquals(app.packageName, shadowOf(n.contentIntent).savedIntent.`package`)
        n.contentIntent.send()
        idle()
        nextIs(SplashActivity::class.java)
        click(n.bigContentView.apply(app, FrameLayout(app)), R.id.remote_view_bt)
        val i = next()!!
        assertEquals(Actions.ACTION_DEFAULT_ACTIVITY, i.action)
        val main = app.packageManager.resolveActivity(i, 0)!!.activityInfo
        assertEquals(CallMainActivity::class.java.name to ActivityInfo.LAUNCH_SINGLE_TASK, main.name to main.launchMode)
        val event = "\u901a\u77e5\u680f_\u8bbe\u7f6e\u6765\u7535\u79c0_\u70b9\u51fb"
        val clicks = OperationStatUtil.get().count(event)
        val c = Robolectric.buildActivity(CallMainActivity::class.java, i).setup()
        // A second tap reaches the running main screen.
        c.newIntent(i)
        assertEquals(clicks + 2, OperationStatUtil.get().count(event))
    }

    @Test
    fun splashRoutesToGuideUntilAgreedThenToMain() {
        PrivacyData.setPrivacySwitch(false)
        assertTrue(PrivacyData.isInitAgree())
        assertTrue(start(SplashActivity::class.java).isFinishing)
        nextIs(GuideActivity::class.java)
        PrivacyData.agreePrivacy()
        start(SplashActivity::class.java)
        nextIs(CallMainActivity::class.java)
    }

    private fun opensWeb(url: String) {
        val w = start(WebViewActivity::class.java, nextIs(WebViewActivity::class.java))
        assertEquals(url, shadowOf(w.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)
    }

    @Test
    fun privacyAgreeFillsGuideWhoseNextButtonsLeadToMain() {
        val c = Robolectric.buildActivity(GuideActivity::class.java).setup()
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        click(d.window!!.decorView, R.id.privacy_service_protocol)
        opensWeb("https://apk.downloads.example/download/userAgreement.htm")
        click(d.window!!.decorView, R.id.privacy_privacy_protocol)
        opensWeb("https://apk.downloads.example/download/privacyAgreement.htm")
        click(d.window!!.decorView, R.id.privacy_agree_bt)
        assertTrue(PrivacyData.isAgree())
        idle()
        // Turned, the screen builds its pages again.
        val g = c.recreate().get()
        val pager = g.findViewById<ViewPager>(R.id.guide_view_pager)
        val pages = (pager.adapter as GuideAdapter).list
        assertEquals(2, pages.size)
        click(pages[0].view, R.id.guide_next_bt)
        assertEquals(1, pager.currentItem)
        idle()
        click(pages[1].view, R.id.guide_next_bt)
        assertTrue(g.isFinishing)
        val main = start(CallMainActivity::class.java, nextIs(CallMainActivity::class.java))
        main.onUserClick()
        idle()
        click(main.window.decorView, R.id.user_agreement)
        opensWeb("https://downloads.example/download/userAgreement.htm")
        click(main.window.decorView, R.id.user_privacy)
        opensWeb("https://downloads.example/download/privacyAgreement.htm")
    }

    @Test
    fun privacyRefuseExitsEveryActivity() {
        val other = start(WebViewActivity::class.java)
        val g = start(GuideActivity::class.java)
        click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.privacy_disagree_bt)
        assertFalse(PrivacyData.isAgree())
        assertTrue(g.isFinishing && other.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun adSwitchStoredAndAppliedAndToastConfigReachesSdk() {
        lib.switchListener!!("AD-Switch", false)
        assertFalse(lib.isAdOpen || AuditSwitch.isOpen(AuditFun.AD))
        lib.switchListener!!("AD-Switch", true)
        assertTrue(lib.isAdOpen && AuditSwitch.isOpen(AuditFun.AD))
        lib.configListener!!("AD-Toast-Switch", "1,1,0")
        assertEquals(Pair(false, true), lib.rewardedAuxiliary)
    }

    @Test
    fun switchAndConfigParsingRules() {
        lib.switchListener!!("download-Toast", false)
        lib.switchListener!!("AD-Switch", false)
        lib.openAd()
        // a restart applies the stored switches to the SDK it sets up
        InternalManager.instance.init(app, null, InternalManager.instance.options)
        assertFalse(lib.isAdOpen)
        assertEquals(0, lib.config!!.preloadAdSize)
        assertFalse(lib.config!!.downloadConfirmation)
        lib.configListener!!("AD-Toast-Switch", "1,0,1")
        assertEquals(Pair(true, false), lib.rewardedAuxiliary)
        // a value with no comma, or not starting "1", changes nothing
        for (v in listOf("1", "0,1,1", "")) lib.configListener!!("AD-Toast-Switch", v)
        lib.configListener!!("AD-Switch", "1,1,1")
        assertEquals(Pair(true, false), lib.rewardedAuxiliary)
    }

    @Test
    fun newerServerVersionOfferedInDialogElseNothing() {
        val a = start(WebViewActivity::class.java)
        UpgradeHelper.INSTANCE.checkUpgrade(false)
        assertTrue(TestHost.waitFor { ShadowToast.getLatestToast() != null })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        pkgInfo().longVersionCode = 10
        UpgradeHelper.INSTANCE.checkUpgrade(true)
        assertTrue(TestHost.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals(System.getProperty("calrenor.host") + "media/calrenor-1.8.4.apk", i.dataString)
    }

    @Test
    fun varActivitiesAndFrontSplashStart() {
        for (c in listOf(DefinitionVarActivity::class.java, DegreeVarActivity::class.java, PicturesVarActivity::class.java,
                SuggestVarActivity::class.java, SplashFrontActivity::class.java)) {
            assertNotNull(app.packageManager.resolveActivity(Intent(app, c), 0))
            assertEquals(c == SplashFrontActivity::class.java, start(c).isFinishing)
        }
        assertNull(next())
    }
}
