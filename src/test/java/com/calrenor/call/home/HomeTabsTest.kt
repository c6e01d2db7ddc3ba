package com.calrenor.call.home

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.calrenor.call.AppTest
import com.calrenor.call.CallMainActivity
import com.calrenor.call.R
import com.calrenor.stubserver.StubServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class HomeTabsTest : AppTest() {
    private val all = listOf("风景", "劲舞", "萌宠", "美食")

    private fun names(a: CallMainActivity) = tabs(a).let { t -> (0 until (t.getChildAt(0) as ViewGroup).childCount).map { t.getTabName(it) } }

    private fun touch(f: HomeFragment, id: Int) = v<View>(f, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 1f, 1f, 0))

    @Test
    fun serverCategoriesBecomeTabsAndPages() {
        val a = start()
        val hp = pager(home(a), R.id.view_pager)
        assertEquals(all, names(a))
        assertEquals(581845627486093312L, list(a, 3).mCategoryId)
        cat(a, 2)
        assertEquals(2, hp.currentItem)
        assertEquals("萌宠", HomeFragment.HOME_SELECT_TAB)
        hp.beginFakeDrag()
        hp.fakeDragBy(hp.width * 0.6f)
        hp.endFakeDrag()
        idle(1000)
        assertEquals(1, hp.currentItem)
        assertEquals("劲舞", HomeFragment.HOME_SELECT_TAB)
    }

    @Test
    fun slideTipsShowOnceAndFailedLoadKeepsSavedTabs() {
        ShadowChoreographer.setPaused(true) // the tip animations would otherwise end at once
        var h = home(start())
        assertTrue(shown(h, R.id.slide_vertical_tips_group))
        touch(h, R.id.slide_vertical_tips_bg)
        assertFalse(shown(h, R.id.slide_vertical_tips_group))
        assertTrue(shown(h, R.id.slide_horizontal_tips_group))
        touch(h, R.id.slide_horizontal_tips_bg)
        assertFalse(shown(h, R.id.slide_horizontal_tips_group))
        h = home(start())
        assertFalse(shown(h, R.id.slide_vertical_tips_group) || shown(h, R.id.slide_horizontal_tips_group))
        down()
        val a = start()
        assertEquals(all, names(a))
        // The home's own spinner: each list page has one under the same id.
        val root = home(a).requireView() as ViewGroup
        assertEquals(View.GONE, (0 until root.childCount).map(root::getChildAt).first { it.id == R.id.loading_group }.visibility)
    }

    @Test
    fun categoriesReplyAfterHomeViewIsGoneIsDropped() {
        // The server holds its answer while the screen starts; it is taken in after the home view is gone.
        val a = synchronized(StubServer) { Robolectric.buildActivity(CallMainActivity::class.java).setup().also { acts += it; idle() }.get() }
        val h = home(a)
        a.supportFragmentManager.beginTransaction().detach(h).commitNow()
        settle()
        a.supportFragmentManager.beginTransaction().attach(h).commitNow()
        wait { names(a) == all }
    }
}
