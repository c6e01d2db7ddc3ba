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

/** Drives CallMainActivity against the stub server; shared by the main screen and video tests. */
abstract class AppTest {
    val acts = mutableListOf<ActivityController<*>>()
    private var isDown = false

    companion object {
        @BeforeClass @JvmStatic
        fun host() = TestHost.start()
    }

    @Before
    fun media() = TestHost.start()

    @After
    fun end() {
        close()
        up()
        DomesticLib.getInstance().rewardAds = false
    }

    private fun close() = acts.reversed().forEach { runCatching { it.pause().stop().destroy() } }.also { acts.clear() }

    /** Ends the screens started before, then opens the main screen once its tabs are set. */
    fun start(): CallMainActivity {
        close()
        val a = Robolectric.buildActivity(CallMainActivity::class.java).setup().also { acts += it }.get()
        wait { (pager(home(a), R.id.view_pager).adapter?.itemCount ?: 0) > 0 }
        return a
    }

    fun down() = StubServer.stop().also { isDown = true }
    fun up() { if (isDown) StubServer.start(URI(System.getProperty("calrenor.host")).port); isDown = false }
    fun count(key: String) = StubServer.count(key)
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    fun wait(done: () -> Boolean) = assertTrue(TestHost.waitFor(done = done))
    fun next() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun home(a: CallMainActivity) = a.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    fun tab(a: CallMainActivity, i: Int) = click(a.findViewById<ViewGroup>(R.id.nav_view).getChildAt(i))
    fun tabs(a: CallMainActivity) = home(a).requireView().findViewById<CustomTabLayout>(R.id.tablayout)
    fun cat(a: CallMainActivity, i: Int) = click((tabs(a).getChildAt(0) as ViewGroup).getChildAt(i)).also { idle(1000) }
    fun list(a: CallMainActivity, i: Int) = home(a).childFragmentManager.findFragmentByTag("f$i") as VerticalVideoListFragment
    fun page(l: Fragment, i: Int) = l.childFragmentManager.findFragmentByTag("f$i") as PagerVideoDetailFragment
    fun pager(f: Fragment, id: Int = R.id.pullToRefreshViewPager2) = f.requireView().findViewById<ViewPager2>(id)
    fun videos(l: Fragment) = (pager(l).adapter as VerticalVideoListAdapter).mVideoList
    /** Swipes forward one page at a time to page [i]. */
    fun select(l: Fragment, i: Int) = (pager(l).currentItem + 1..i).forEach { pager(l).setCurrentItem(it, true); idle(500) }
    fun click(v: View) = v.performClick().also { idle() }
    fun click(f: Fragment, id: Int) = click(f.requireView().findViewById<View>(id))
    fun text(f: Fragment, id: Int) = f.requireView().findViewById<TextView>(id).text.toString()
    fun shown(f: Fragment, id: Int) = f.requireView().findViewById<View>(id).visibility == View.VISIBLE
}
