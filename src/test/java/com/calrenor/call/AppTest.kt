package com.calrenor.call

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.calrenor.call.home.HomeFragment
import com.calrenor.call.home.view.CustomTabLayout
import com.calrenor.call.video.PagerVideoDetailFragment
import com.calrenor.call.video.VerticalVideoListFragment
import com.calrenor.call.video.adapter.VerticalVideoListAdapter
import com.calrenor.stubserver.StubServer
import com.domestic.DomesticLib
import java.net.URI
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.salient.artplayer.ui.CallVideoView

/** Drives CallMainActivity against the stub server, set as host before the app is created. */
abstract class AppTest {
    companion object {
        /**
         * Once per class, so the host property is set before Robolectric creates the application
         * for the first test.
         */
        @BeforeClass @JvmStatic
        fun host() = TestHost.start()
    }

    val acts = mutableListOf<ActivityController<*>>()
    private var isDown = false

    /**
     * Runs again before each test, so every test starts with the stub server running.
     */
    @Before
    fun media() = TestHost.start()

    @After
    fun end() {
        // Activities go first, then the server comes back up, then the ad flag is reset, so no
        // state carries over to the next test.
        close()
        up()
        DomesticLib.getInstance().rewardAds = false
    }

    /**
     * Each teardown is wrapped, so an activity already destroyed does not stop the rest, and the
     * list is emptied after.
     */
    private fun close() = acts.onEach { runCatching { it.pause().stop().destroy() } }.clear()

    fun start(): CallMainActivity {
        // Only one main activity at a time: any earlier ones are torn down first.
        close()
        val a = Robolectric.buildActivity(CallMainActivity::class.java).setup().also { acts += it }.get()
        // Returns only once the home pager has pages, that is, once the first category list has
        // loaded.
        wait { pager(home(a), R.id.view_pager).adapter!!.itemCount > 0 }
        return a
    }

    /**
     * Sets isDown so that up() restarts the server only after a down().
     */
    fun down() = StubServer.stop().also { isDown = true }
    /**
     * Restarts on the port of the host property, so the app's configured host still reaches it.
     */
    fun up() { if (isDown) StubServer.start(URI(System.getProperty("calrenor.host")).port); isDown = false }
    fun count(key: String) = StubServer.count(key)
    /**
     * Robolectric's main looper is paused, so posted work runs only when idled. idle(0) runs only
     * what is already due.
     */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    fun wait(done: () -> Boolean) = assertTrue(TestHost.waitFor(done = done))
    /**
     * The condition is never met, so this always waits the full 500 ms. It gives late requests
     * time to show up.
     */
    fun settle() = TestHost.waitFor(500) { false }
    fun next() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun home(a: CallMainActivity) = a.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    fun tab(a: CallMainActivity, i: Int) = click(a.findViewById<ViewGroup>(R.id.nav_view).getChildAt(i))
    fun tabs(a: CallMainActivity) = v<CustomTabLayout>(home(a), R.id.tablayout)
    fun cat(a: CallMainActivity, i: Int) = click((tabs(a).getChildAt(0) as ViewGroup).getChildAt(i)).also { idle(1000) }
    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id; here the ids
     * are the positions.
     */
    fun list(a: CallMainActivity, i: Int) = home(a).childFragmentManager.findFragmentByTag("f$i") as VerticalVideoListFragment
    fun page(l: Fragment, i: Int) = l.childFragmentManager.findFragmentByTag("f$i") as PagerVideoDetailFragment
    fun pager(f: Fragment, id: Int = R.id.pullToRefreshViewPager2) = v<ViewPager2>(f, id)
    fun videos(l: Fragment) = (pager(l).adapter as VerticalVideoListAdapter).mVideoList
    // Swipes forward one page at a time, as a user does.
    fun select(l: Fragment, i: Int) = (pager(l).currentItem + 1..i).forEach { pager(l).setCurrentItem(it, true); idle(500) }
    fun click(v: View) = v.performClick().also { idle() }
    fun click(f: Fragment, id: Int) = click(v<View>(f, id))
    fun <T : View> v(f: Fragment, id: Int): T = f.requireView().findViewById(id)
    fun text(f: Fragment, id: Int) = v<TextView>(f, id).text.toString()
    fun shown(f: Fragment, id: Int) = v<View>(f, id).visibility == View.VISIBLE
    fun toast() = ShadowToast.getTextOfLatestToast()
    fun video(p: Fragment) = v<CallVideoView>(p, R.id.video_view)
    fun playing(p: Fragment) = video(p).isPlaying()
    fun vol(p: Fragment) = video(p).getAudioManager().getVolume()
}
