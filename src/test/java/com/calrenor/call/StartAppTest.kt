package com.calrenor.call

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.calrenor.call.guide.GuideActivity
import com.calrenor.call.guide.adapter.GuideAdapter
import com.calrenor.core.net.umk.TokenManager
import com.calrenor.money.splash.SplashActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command: Robolectric creates ZApplication from the manifest, SplashActivity is
 * launched, and each activity the app starts is followed; every screen reached is printed (its
 * visible texts) and drawn to target/screens/. Agreeing to the privacy dialog and walking the guide
 * then leads to the main screen, whose categories and videos come from the stub server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun host() = TestHost.start()
    }

    private var screen = 0

    @Test
    fun startReachesGuideWithPrivacyDialogThenMainScreen() {
        // Native graphics set up their JNI class references on first use: do that here on the main
        // thread, before an image loader's thread does.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(activity)
        activity = follow(activity)
        assertTrue(activity is GuideActivity)
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        show(activity, privacy)
        assertTrue(TestHost.waitFor { TokenManager.getToken().isNotEmpty() })
        println("login: user ${TokenManager.getUserId()}, token ${TokenManager.getToken()}")

        privacy.findViewById<View>(R.id.privacy_agree_bt).performClick()
        TestHost.waitFor(500) { false }
        show(activity)
        while (activity is GuideActivity && !activity.isFinishing) {
            val pager = activity.findViewById<ViewPager>(R.id.guide_view_pager)
            (pager.adapter as GuideAdapter).list[pager.currentItem].requireView()
                .findViewById<View>(R.id.guide_next_bt).performClick()
            TestHost.waitFor(500) { false }
            activity = follow(activity)
        }
        assertEquals(CallMainActivity::class.java, activity.javaClass)
        TestHost.waitFor { texts(activity.window.decorView).any { it.isNotEmpty() } }
        TestHost.waitFor(3_000) { false }
        show(activity)
    }

    /** Starts the activities the app asked for, one after another, and returns the last one. */
    private fun follow(from: Activity): Activity {
        var current = from
        while (true) {
            val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(cls, intent).setup().get()
            TestHost.waitFor(300) { false }
            show(current)
        }
    }

    private fun show(activity: Activity, dialog: Dialog? = null) {
        val name = activity.javaClass.simpleName + if (dialog != null) "+" + dialog.javaClass.simpleName else ""
        val root = dialog?.window?.decorView ?: activity.window.decorView
        println("=== screen ${++screen}: $name")
        texts(root).forEach { println("  $it") }
        val dir = File("target/screens").apply { mkdirs() }
        val base = activity.window.decorView
        val bitmap = Bitmap.createBitmap(base.width.coerceAtLeast(1), base.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        base.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.translate((base.width - d.width) / 2f, (base.height - d.height) / 2f)
            d.draw(canvas)
        }
        val file = File(dir, "%02d-%s.png".format(screen, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (drawn to $file)")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
