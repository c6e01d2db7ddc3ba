package com.calrenor.call.permission

import android.Manifest.permission.*
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.app.Activity
import android.app.NotificationManager
import android.content.*
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.provider.Settings.*
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.*
import androidx.fragment.app.FragmentActivity
import com.calrenor.access.*
import com.calrenor.call.R
import com.calrenor.call.TestHost
import com.calrenor.call.permission.compat.*
import com.calrenor.call.permission.data.PermissionBean
import com.calrenor.call.permission.factory.PermissionBeanFactory
import com.calrenor.call.permission.monitor.PermissionMonitor
import com.calrenor.call.setup.SetupCallShow
import com.calrenor.call.video.model.VideoModel
import com.calrenor.core.sp.*
import com.calrenor.core.stat.OperationStatUtil
import java.time.Duration
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers

// Instrumented so that maker() can rerun the objects' static init, as a process on that maker's phone would.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.calrenor.call.permission.compat", "com.calrenor.call.permission.factory"])
class CallShowPermissionTest {
    companion object { @BeforeClass @JvmStatic fun host() = TestHost.start() }

    private val app = RuntimeEnvironment.getApplication()
    private val csp = CallShowPermission
    private val sdk = CallAccessibilitySDK
    private fun n(e: String) = OperationStatUtil.get().count(e)
    private val res = mutableListOf<Boolean>()
    private val phone = arrayOf(READ_CALL_LOG, ANSWER_PHONE_CALLS, READ_PHONE_STATE, CALL_PHONE)
    private lateinit var ctl: ActivityController<FragmentActivity>
    private val act get() = ctl.get()

    @Before fun setUp() { maker(android.os.Build.MANUFACTURER); ctl = Robolectric.buildActivity(FragmentActivity::class.java).setup() }

    @After fun tearDown() { PermissionMonitor.stopMonitor(); sdk.stopAutoAuthorization() }

    private fun maker(m: String) {
        ShadowBuild.setManufacturer(m)
        listOf(CompatPermission::class.java, PermissionBeanFactory::class.java)
            .forEach { ReflectionHelpers.callStaticMethod<Any>(it, "__staticInitializer__") }
    }

    private fun beans() = PermissionBeanFactory.getPermissionBeans(act)
    private fun bean(p: String) = beans().first { p in it.permissions }
    private fun apply(p: String) = csp.applyCallShowPermission(act, bean(p)) { res += it }
    private fun started(): Intent = shadowOf(app).nextStartedActivity
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun back() { ctl.pause().stop().restart().resume(); idle() }
    private fun dlg() = ShadowDialog.getLatestDialog()
    private fun text(id: Int) = dlg().findViewById<TextView>(id).text.toString()
    private fun click(id: Int) { dlg().findViewById<View>(id).performClick(); idle() }
    private fun service(on: Boolean = true) = Secure.putString(app.contentResolver, Secure.ENABLED_ACCESSIBILITY_SERVICES,
        "a.b/a.b.S" + if (on) ":${app.packageName}/${CallAccessibilityService::class.java.name}" else "")
    private fun asked() = shadowOf(act).lastRequestedPermission.requestedPermissions.toList()
    private fun dnd() = shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
    private fun answer(granted: Boolean) {
        val r = shadowOf(act).lastRequestedPermission
        if (granted) shadowOf(app).grantPermissions(*r.requestedPermissions)
        act.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size) { if (granted) 0 else -1 })
        idle()
    }
    private fun node(vararg kids: AccessibilityNodeInfo, text: String? = null, id: String? = null, check: Boolean = false, click: (() -> Unit)? = null) =
        AccessibilityNodeInfo.obtain().also { n ->
            n.text = text; n.viewIdResourceName = id; n.isCheckable = check
            kids.forEach { shadowOf(n).addChild(it) }
            if (click != null) { n.isClickable = true; shadowOf(n).setOnPerformActionListener { _, _ -> click(); true } }
        }
    private fun window(svc: CallAccessibilityService, root: AccessibilityNodeInfo) {
        shadowOf(svc).setRootInActiveWindow(root)
        svc.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED))
    }
    private fun returned() = TestHost.waitFor { shadowOf(app).peekNextStartedActivity()?.component == act.componentName } &&
        started().flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0

    @Test fun permissionListRowsRefreshOnAnswerAndReportAuto() {
        val shown = n("引导授权_展示"); val rec = n("引导授权_通讯录")
        csp.showCallPermissionDialog(act) { res += it }
        val list = dlg().findViewById<LinearLayout>(R.id.call_permission_list)
        val st = R.id.item_permission_state
        fun row(i: Int, id: Int = st) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals(listOf("通讯录", "专属来电秀设置", "去开启"), listOf(R.id.item_permission_title, R.id.item_permission_detail, st).map { row(0, it) })
        assertEquals(R.drawable.ic_permission_commu, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.item_permission_icon).drawable).createdFromResId)
        list.getChildAt(0).performClick()
        assertEquals(listOf(READ_CONTACTS), asked())
        answer(true)
        assertEquals("已开启", row(0))
        ShadowSettings.setCanDrawOverlays(true)
        csp.updateDialogState(act)
        assertEquals(listOf("已开启", "去开启", "已开启", "去开启"), (0..3).map { row(it) })
        click(R.id.call_permission_auto_bt)
        assertFalse(dlg().isShowing)
        // 一键开启 asks for each missing one in turn before it reports.
        idle(500)
        assertEquals(phone.toList(), asked())
        answer(true)
        idle(500)
        assertEquals(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().action)
        assertEquals(listOf(false), res)
        back()
        assertEquals(listOf(false, true), res)
        assertEquals(listOf(shown + 1, rec + 1), listOf(n("引导授权_展示"), n("引导授权_通讯录")))
    }

    @Test fun runtimeAnswerReachesCallbackThenSettingsPageAfterRefusalWithoutRationale() {
        apply(READ_PHONE_STATE)
        assertEquals(phone.toList(), asked())
        answer(false)
        val pm = shadowOf(app.packageManager)
        phone.forEach { pm.setShouldShowRequestPermissionRationale(it, true) }
        apply(READ_PHONE_STATE)
        answer(false)
        assertEquals(listOf(false, false), res)
        pm.setShouldShowRequestPermissionRationale(CALL_PHONE, false)
        apply(READ_PHONE_STATE)
        val page = started()
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS to "package:${app.packageName}", page.action to page.dataString)
        shadowOf(app).grantPermissions(*phone)
        assertTrue(returned())
        back()
        assertEquals(listOf(false, false, true), res)
    }

    @Test fun setupWalksEveryMissingSettingsPageToItsResultDialog() {
        maker("samsung")
        shadowOf(app).grantPermissions(READ_CONTACTS, *phone)
        SPUtil.get().putInt(SpKey.KEY_ACCESSIBILITY_AUTO_PERMISSION, 1) // tried once: the hint walk follows
        SPUtil.get().putBoolean(RECEIVE_BOOT_COMPLETED, true)
        SetupCallShow.customizeSetup(act, VideoModel().apply { vid = "v9" }, -1, 2)
        click(R.id.dialog_setup_permission_hint_bt)
        assertEquals(ACTION_MANAGE_OVERLAY_PERMISSION, started().action)
        ShadowSettings.setCanDrawOverlays(true)
        back()
        assertEquals(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().action)
        dnd()
        back()
        // After the ad's wait, the result
        val success = app.getString(R.string.setup_success)
        assertTrue((1..10).any { idle(500); dlg().isShowing && ArrayList<View>().apply {
            dlg().window!!.decorView.findViewsWithText(this, success, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() })
    }

    @Test fun plainActivityAsksThroughPlatformFragment() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        csp.applyRequestPermission(a, bean(READ_CONTACTS), object : CallShowPermission.PermissionCallback {
            override fun onResult(result: Boolean) { res += result }
        })
        idle()
        shadowOf(app).grantPermissions(READ_CONTACTS)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(READ_CONTACTS))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(0)))
        assertEquals(listOf(true), res)
    }

    @Test fun settingsPagesOpenThroughMakerAndAnswersAreStored() {
        maker("Xiaomi")
        val auto = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(auto)
        apply(ACTION_MANAGE_OVERLAY_PERMISSION)
        assertEquals(ACTION_MANAGE_OVERLAY_PERMISSION, started().action)
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(returned())
        back()
        apply(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
        assertEquals(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().action)
        back()
        apply(RECEIVE_BOOT_COMPLETED)
        assertEquals(auto, started().component)
        back()
        assertEquals("找到【开机自启动】并开启", text(R.id.perm_dialog_detail))
        click(R.id.perm_dialog_confirm)
        apply(WAKE_LOCK)
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
        back()
        click(R.id.perm_dialog_cancel)
        assertEquals(listOf(true, false, true, false), res)
        assertEquals(true to false, csp.checkAutoBootPermission(act) to csp.checkLockShowPermission(act))
    }

    @Test fun makerChoosesCompatBeansAndSupport() {
        mapOf("samsung" to Triple(SamsungPermission, 5, true), "Xiaomi" to Triple(XiaomiPermission, 6, true),
            "OPPO" to Triple(OppoPermission, 6, true), "vivo" to Triple(VivoPermission, 6, true),
            "HUAWEI" to Triple(HuaweiPermission, 5, true), "Google" to Triple(DefaultPermission, 4, false)).forEach { (m, e) ->
            maker(m)
            assertEquals(m, e, Triple(ReflectionHelpers.getStaticField<Any>(CompatPermission::class.java, "mCompatPermission"),
                beans().size, sdk.isSupportModel()))
        }
    }

    @Test fun hintDialogsAndTsActivity() {
        val ev = listOf("ts悬浮权限_示意_按钮", "无障碍_开启_展示", "无障碍_开启_点击")
        val before = ev.map { n(it) }
        csp.showContactsPermissionHintDialog(act) { res += it }
        assertEquals("开启通讯录权限", text(R.id.perm_dialog_title))
        click(R.id.perm_dialog_confirm)
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
        csp.showContactsPermissionHintDialog(act) { res += it }
        click(R.id.perm_dialog_cancel)
        assertEquals(listOf(true, false), res)
        csp.showRingtonePermissionHintDialog(act)
        click(R.id.perm_dialog_confirm)
        assertEquals(ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().action)
        fun ts(p: String) = Robolectric.buildActivity(TsActivity::class.java, Intent(app, TsActivity::class.java).putExtra("hint_dialog_key", p)).setup()
        val t = ts(ACTION_MANAGE_OVERLAY_PERMISSION)
        assertEquals("找到【在其它应用上层显示】并开启", text(R.id.perm_settings_title))
        click(R.id.perm_settings_bt)
        t.newIntent(started())
        assertTrue(t.get().isFinishing)
        val t2 = ts(ACTION_ACCESSIBILITY_SETTINGS).get()
        assertEquals(app.getString(R.string.title_accessibility_hint, "来电秀"), text(R.id.dialog_accessibility_title))
        click(R.id.dialog_accessibility_bt)
        assertEquals(t2.componentName, started().component)
        assertEquals(listOf(2, 1, 1), ev.mapIndexed { i, e -> n(e) - before[i] })
    }

    @Test fun autoAuthorisationThroughAccessibilitySettingsAndService() {
        val svc = Robolectric.setupService(CallAccessibilityService::class.java).apply { onServiceConnected() }
        dnd()
        SPUtil.get().putBoolean(READ_CONTACTS, false) // asked before, no rationale: not queued
        val over = n("无障碍_结果")
        csp.startAutoAccessibility(act) { res += it }
        assertEquals(ACTION_ACCESSIBILITY_SETTINGS, started().action)
        val hint = ShadowToast.getLatestToast()
        assertFalse(shadowOf(hint).isCancelled)
        back()
        assertTrue(shadowOf(hint).isCancelled)
        assertEquals("无障碍服务启动失败", ShadowToast.getTextOfLatestToast())
        csp.startAutoAccessibility(act) { res += it }
        service()
        back()
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == ACTION_MANAGE_OVERLAY_PERMISSION })
        // The page lists apps: the service opens this app's entry, turns its switch on there and goes back.
        val label = app.getString(R.string.shell_app_name)
        val entry = node(node(text = label), click = {})
        window(svc, node(node(node(text = "a.b"), click = {}), entry))
        assertEquals(listOf(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(entry).performedActions)
        window(svc, node(node(text = label), node(check = true) { ShadowSettings.setCanDrawOverlays(true) }))
        assertEquals(listOf(GLOBAL_ACTION_BACK), shadowOf(svc).globalActionsPerformed)
        idle(500)
        assertEquals(listOf(READ_CALL_LOG), asked())
        // The runtime-permission dialog: the service clicks allow.
        val id = "com.android.permissioncontroller:id/permission_"
        window(svc, node(node(id = id + "deny_button", click = { answer(false) }), node(id = id + "allow_button") {
            shadowOf(app).grantPermissions(*phone); answer(true) }))
        idle(3000)
        assertEquals(listOf(false, true), res)
        assertEquals(listOf(READ_CALL_LOG), asked())
        assertEquals(over + 1, n("无障碍_结果"))
        assertEquals(1, SPUtil.get().getInt(SpKey.KEY_ACCESSIBILITY_AUTO_PERMISSION, 0))
    }

    @Test fun stoppedOrTimedOutMonitorLeavesNoLifecycleCallback() {
        val callbacks = ReflectionHelpers.getField<List<*>>(app, "mActivityLifecycleCallbacks")
        val before = callbacks.size
        PermissionMonitor.startMonitor(act)
        PermissionMonitor.stopMonitor()
        PermissionMonitor.startMonitor(act, Long.MAX_VALUE) // no round to run: it times out at once
        assertTrue(TestHost.waitFor { !PermissionMonitor.running })
        assertEquals(before, callbacks.size)
    }

    @Test fun queueRunsInOrderThroughServiceAndReportsAllGranted() {
        assertEquals(listOf(false, false, true), listOf(null, false, true).map { it?.let { service(it) }; sdk.isAccessibilityServiceEnable(app) })
        val log = mutableListOf<String>()
        fun task(n: String, ok: Boolean) = object : IPermissionTask {
            var asked = false
            override fun requestPermission() { log += n; asked = true }
            override fun checkPermission() = asked && ok
        }
        val svc = Robolectric.setupService(CallAccessibilityService::class.java).apply { onUnbind(null) }
        sdk.addSettingPermissionTask("s", task("s1", true))
        sdk.addRequestPermissionTask("r", task("r", false))
        sdk.addSettingPermissionTask("s", task("s2", true))
        sdk.addRequestPermissionTask("q", task("q", true))
        sdk.startAutoAuthorization(act) { res += it }
        idle(1000)
        assertEquals(emptyList<String>(), log)
        svc.onServiceConnected()
        idle(30_000)
        assertEquals(listOf("s2", "r", "q"), log)
        sdk.addRequestPermissionTask("x", task("x", false))
        sdk.stopAutoAuthorization()
        sdk.startAutoAuthorization(act) { res += it }
        idle(1000)
        service(false)
        sdk.startAutoAuthorization(act) { res += it }
        assertEquals(listOf("s2", "r", "q"), log)
        assertEquals(listOf(false, true, false), res)
    }

    @Test fun unauthorisedListsAndNecessaryOnes() {
        shadowOf(app).grantPermissions(READ_CONTACTS, READ_PHONE_STATE)
        fun t(l: List<PermissionBean>) = l.map { it.title }
        assertEquals(listOf("电话管理"), t(csp.getUnauthorizedRequestPermissions(act)))
        assertEquals(listOf("展示来电视频", "修改手机来电铃声"), t(csp.getUnauthorizedSettingPermissions(act)))
        assertEquals(listOf("电话管理", "展示来电视频", "修改手机来电铃声"), t(csp.getUnauthorizedNecessaryPermissions(act)))
        shadowOf(app).grantPermissions(*phone)
        ShadowSettings.setCanDrawOverlays(true)
        dnd()
        assertTrue(csp.checkRequestPermissionAndSettingPermission(act))
        maker("vivo")
        assertEquals(listOf("锁屏展示权限", "保持来电秀正常启动"), t(csp.getUnauthorizedSettingPermissions(act)))
        assertEquals(listOf(true, true, false, false), listOf(csp.checkNecessaryPermissions(act),
            csp.checkAllRequestPermission(act), csp.checkAllSettingPermission(act),
            csp.checkRequestPermissionAndSettingPermission(act)))
    }
}
