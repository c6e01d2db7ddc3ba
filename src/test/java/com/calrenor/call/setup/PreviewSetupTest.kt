package com.calrenor.call.setup

import android.Manifest.permission.*
import android.app.NotificationManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.calrenor.call.R
import com.calrenor.call.TestHost
import com.calrenor.call.config.VideoConfig
import com.calrenor.call.video.model.VideoModel
import com.calrenor.core.arounter.ARouterUtils
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.salient.artplayer.player.SystemMediaPlayer
import org.salient.artplayer.ui.CallVideoView
import java.time.Duration

/**
 * Drives PreviewActivity as the router opens it and checks playback, the answer-button pulse and
 * where each setup choice is stored.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: PreviewActivity
    private lateinit var c: ActivityController<PreviewActivity>

    @Before fun host() {
        TestHost.start()
        ShadowChoreographer.setPaused(true) // frames only as the clock is moved: the answer button beats forever
    }
    /**
     * VideoConfig.isCloseVolume is global, so a muted test would leave later tests silent.
     */
    @After fun unmute() { VideoConfig.isCloseVolume = false }

    // In steps: idleFor jumps the clock, so a delay posted on the way would wait for the next call.
    private fun idle(ms: Long) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    /**
     * Grants everything the setup flow checks, so it stores at once; without it the
     * call-permission dialog appears, as the last test shows.
     */
    private fun grantAll() {
        shadowOf(app).grantPermissions(READ_CONTACTS, READ_CALL_LOG, ANSWER_PHONE_CALLS, READ_PHONE_STATE, CALL_PHONE)
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
    }
    private fun open() {
        val m = VideoModel().apply { vid = "v7"; movUrl = "http://127.0.0.1:0/v7.mp4" }
        // Opening through the router checks the route path and extra keys; the started intent is
        // captured, not run.
        ARouterUtils.navigation("/setup/PreviewActivity", Bundle().apply { putInt("KEY_INDEX", 0); putParcelable("KEY_DATA", m) })
        val i = shadowOf(app).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, i.component!!.className)
        c = Robolectric.buildActivity(PreviewActivity::class.java, i).setup()
        a = c.get()
        // Every test starts with the video already playing.
        assertTrue(TestHost.waitFor { video().isPlaying() })
    }
    private fun root() = a.supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView()
    private fun video() = root().findViewById<CallVideoView>(R.id.video_view)
    /**
     * Reads SystemMediaPlayer's private "impl" field by reflection to reach the MediaPlayer whose
     * shadow holds looping and volume; renaming that field breaks every test.
     */
    private fun player() = SystemMediaPlayer::class.java.getDeclaredField("impl").run { isAccessible = true; get(video().mediaPlayer) } as MediaPlayer
    private fun click(id: Int) = root().findViewById<View>(id).performClick()
    /**
     * Flattens the text of a view tree, joined by "|", so a dialog can be matched on its message.
     */
    private fun txt(v: View): String = if (v is ViewGroup) (0 until v.childCount).joinToString("|") { txt(v.getChildAt(it)) } else (v as? TextView)?.text?.toString() ?: ""
    /**
     * getShownDialogs keeps dismissed dialogs, so only those still showing count.
     */
    private fun shown(s: String) = ShadowDialog.getShownDialogs().any { it.isShowing && txt(it.window!!.decorView).contains(s) }
    /**
     * Throws when no showing dialog holds the id, so calling it alone is an assertion.
     */
    private fun dialog(id: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    /**
     * Gives "vid/effect", such as "v7/1", or null when nothing is stored under the key.
     */
    private fun stored(key: Long) = CallUtil.getCallProperty(key)?.run { "${video.vid}/$effect" }
    private fun waitStored(key: Long, v: String) = assertTrue(TestHost.waitFor { stored(key) == v })

    @Test
    fun previewPlaysLoopingMutedBeatsAndBackFinishes() {
        // Set before opening so the preview starts at volume 0.
        VideoConfig.isCloseVolume = true
        open()
        assertTrue(player().isLooping)
        assertEquals(0f, shadowOf(player()).leftVolume)
        val accept = root().findViewById<View>(R.id.calling_accept)
        // Allows up to 30 × 50 ms = 1.5 s of frames for the pulse to grow past scale 1.
        assertTrue((1..30).any { idle(50); accept.scaleX > 1f })
        val back = ArrayList<View>().apply { root().findViewsWithText(this, "返回", View.FIND_VIEWS_WITH_TEXT) }
        back.single().performClick()
        assertTrue(a.isFinishing)
        // Once the screen is gone the beat stops.
        c.pause().stop().destroy()
        val scale = accept.scaleX
        // After destroy the scale must not move for another 1.5 s.
        assertTrue((1..30).all { idle(50); accept.scaleX == scale })
    }

    @Test
    fun quickSetupStoresForAllWithVoiceShowsSuccessAndPlaysAgain() {
        grantAll()
        open()
        assertEquals(1f, shadowOf(player()).leftVolume)
        click(R.id.preview_fast_setting_bt)
        assertFalse(video().isPlaying())
        dialog(R.id.dialog_setup_ad_load_tv)
        idle(4000)
        assertTrue(shown(app.getString(R.string.setup_success)))
        // Quick setup stores under -1 with effect 1.
        waitStored(-1, "v7/1")
        assertTrue(video().isPlaying())
    }

    @Test
    fun customSetupKeysAndEffectsWithContactsHintFirst() {
        grantAll()
        // Contacts denied, so picking the contact group shows the permission hint first.
        shadowOf(app).denyPermissions(READ_CONTACTS)
        open()
        click(R.id.preview_custom_setting_bt)
        var d = dialog(R.id.dialog_setup_ok_bt)
        d.findViewById<View>(R.id.dialog_setup_using_contact_group).performClick()
        val hint = ShadowDialog.getLatestDialog()
        assertTrue(txt(hint.window!!.decorView).contains(app.getString(R.string.perm_hint_title, "通讯录权限")))
        // Granted before confirming, so the hint's confirm finds the permission present.
        shadowOf(app).grantPermissions(READ_CONTACTS)
        hint.findViewById<View>(R.id.perm_dialog_confirm).performClick()
        d.findViewById<View>(R.id.dialog_setup_effect_only_video_group).performClick()
        d.findViewById<View>(R.id.dialog_setup_ok_bt).performClick()
        idle(4000)
        assertTrue(shown(app.getString(R.string.setup_success)))
        // The contact group stores under -3, and only video gives effect 2.
        waitStored(-3, "v7/2")
        // Custom setup leaves the all-calls key untouched.
        assertNull(stored(-1))
        idle(2100)
        click(R.id.preview_custom_setting_bt)
        d = dialog(R.id.dialog_setup_ok_bt)
        d.findViewById<View>(R.id.dialog_setup_using_stranger_group).performClick()
        d.findViewById<View>(R.id.dialog_setup_ok_bt).performClick()
        idle(4000)
        // The stranger group stores under -2.
        waitStored(-2, "v7/1")
        assertNull(stored(-1))
    }

    @Test
    fun missingPermissionsShowCallPermissionDialogThenFailOrSuccess() {
        open()
        click(R.id.preview_fast_setting_bt)
        idle(4000)
        // With nothing granted, setup stops at the call-permission dialog; tapping its first row
        // ends in failure and playback resumes.
        dialog(R.id.call_permission_auto_bt).findViewById<LinearLayout>(R.id.call_permission_list).getChildAt(0).performClick()
        assertTrue(shown(app.getString(R.string.setup_fail)))
        assertTrue(video().isPlaying())
        idle(2100)
        assertNull(stored(-1))
        click(R.id.preview_fast_setting_bt)
        idle(4000)
        grantAll() // 一键开启 then finds nothing left to ask for
        dialog(R.id.call_permission_auto_bt).findViewById<View>(R.id.call_permission_auto_bt).performClick()
        idle(2000)
        assertTrue(shown(app.getString(R.string.setup_success)))
        waitStored(-1, "v7/1")
    }
}
