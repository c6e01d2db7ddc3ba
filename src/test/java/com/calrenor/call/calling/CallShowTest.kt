package com.calrenor.call.calling

import android.Manifest.permission.*
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.*
import android.view.View
import android.view.WindowManager
import com.calrenor.call.R
import com.calrenor.call.TestHost
import com.calrenor.call.bean.CallBean
import com.calrenor.call.setup.CallUtil
import com.calrenor.call.video.model.VideoModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTelecomManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.salient.artplayer.player.SystemMediaPlayer
import org.salient.artplayer.ui.CallVideoView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CallShowTest.Telecom::class])
class CallShowTest {
    @Implements(TelecomManager::class)
    class Telecom : ShadowTelecomManager() {
        @Implementation override fun acceptRingingCall() { answered++ }
        companion object { var answered = 0 }
    }

    /** The contacts: only 10086 is in them. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id")).apply { if (u.lastPathSegment == "10086") addRow(arrayOf(1)) }
        override fun getType(u: Uri): String? = null
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestHost.start()
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CONTACTS, ANSWER_PHONE_CALLS, READ_CALL_LOG)
        ShadowSettings.setCanDrawOverlays(true)
        Telecom.answered = 0
    }

    @After fun tearDown() = CallShowService.hideCallShowView(app, CallBean(CALL_STATE_IDLE, ""))

    private fun set(key: Long, vid: String, effect: Int) =
        CallUtil.setCallProperty(VideoModel().apply { this.vid = vid; movUrl = "http://127.0.0.1:0/$vid.mp4" }, key, effect)
    private fun call(state: Int, number: String?) {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(state, number)
        app.sendBroadcast(Intent(ACTION_PHONE_STATE_CHANGED)
            .putExtra(EXTRA_STATE, arrayOf(EXTRA_STATE_IDLE, EXTRA_STATE_RINGING, EXTRA_STATE_OFFHOOK)[state])
            .putExtra(EXTRA_INCOMING_NUMBER, number))
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun overlay() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        .views.singleOrNull { it.findViewById<View>(R.id.calling_accept) != null }
    private fun player() = overlay()?.let {
        SystemMediaPlayer::class.java.getDeclaredField("impl")
            .run { isAccessible = true; get(it.findViewById<CallVideoView>(R.id.video_view).mediaPlayer) } as MediaPlayer
    }
    /** What the overlay plays: "<video file>@<volume>", null without an overlay. */
    private fun shows() = player()?.let { "${shadowOf(it).sourceUri.lastPathSegment}@${shadowOf(it).leftVolume}" }

    @Test
    fun ringingShowsCallersVideoAnswerAndOffHookTakeItDown() {
        set(CallUtil.USING_CONTACT, "C", 1)
        set(CallUtil.USING_ALL, "A", 2)
        call(CALL_STATE_RINGING, "10086")
        assertEquals("C.mp4@1.0", shows())
        assertTrue(TestHost.waitFor { player()!!.isPlaying })
        overlay()!!.findViewById<View>(R.id.calling_accept).performClick()
        assertEquals(1, Telecom.answered)
        assertNull(overlay())
        call(CALL_STATE_RINGING, "10086")
        call(CALL_STATE_OFFHOOK, "10086")
        assertNull(overlay())
    }

    @Test
    fun callerGetsContactsStrangersElseAllSetting() {
        set(CallUtil.USING_CONTACT, "C", 1)
        set(CallUtil.USING_ALL, "A", 2)
        call(CALL_STATE_RINGING, "13900")
        assertEquals("A.mp4@0.0", shows())
        set(CallUtil.USING_STRANGER, "S", 1)
        call(CALL_STATE_RINGING, "13900")
        assertEquals("S.mp4@1.0", shows())
        call(CALL_STATE_RINGING, "10086")
        assertEquals("C.mp4@1.0", shows())
        shadowOf(app).denyPermissions(READ_CONTACTS)
        call(CALL_STATE_RINGING, "10086")
        assertEquals("A.mp4@0.0", shows())
        call(CALL_STATE_IDLE, "10086")
        assertNull(overlay())
    }

    @Test
    fun nothingSetOrBlankNumberWithCallLogShowsNothing() {
        call(CALL_STATE_RINGING, "10086")
        assertNull(overlay())
        set(CallUtil.USING_ALL, "A", 1)
        call(CALL_STATE_RINGING, "")
        assertNull(overlay())
        shadowOf(app).denyPermissions(READ_CALL_LOG)
        call(CALL_STATE_RINGING, "")
        assertEquals("A.mp4@1.0", shows())
    }
}
