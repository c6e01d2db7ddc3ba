package com.calrenor.call

import android.view.View
import android.view.ViewGroup
import com.calrenor.call.event.ShowHomeTabEvent
import com.calrenor.call.home.HomeFragment
import com.calrenor.call.user.CollectVideoActivity
import com.calrenor.call.user.UserFragment
import com.calrenor.call.video.collectedVideos
import com.calrenor.call.web.WebViewActivity
import com.module.newslibrary.KsVideoFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {
    @Test
    fun bottomTabsBackToHomeAndUpgradeCheck() {
        // Read before start, so exactly one upgrade request from this run is expected.
        val n = count("zt/upgrade")
        val a = start()
        fun on() = a.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(on() is HomeFragment)
        tab(a, 1)
        assertTrue(on() is KsVideoFragment)
        // Back from another tab returns home rather than finishing the activity.
        a.onBackPressed().also { idle() }
        assertTrue(on() is HomeFragment && !a.isFinishing)
        tab(a, 2)
        assertTrue(on() is UserFragment)
        EventBus.getDefault().post(ShowHomeTabEvent()).also { idle() }
        assertTrue(on() is HomeFragment)
        wait { count("zt/upgrade") == n + 1 }
        // From home, back finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun myTabOpensAgreementsAndCollectedVideos() {
        val a = start()
        val l = list(a, 0)
        // Awaited, so the first video is stored before the second is collected.
        click(page(l, 0), R.id.collect_btn)
        wait { collectedVideos().size == 1 }
        select(l, 2) // the second is locked
        click(page(l, 2), R.id.collect_btn)
        tab(a, 2)
        val u = a.supportFragmentManager.fragments.first { it is UserFragment }
        for ((id, url) in listOf(R.id.user_agreement to "userAgreement", R.id.user_privacy to "privacyAgreement")) {
            click(u, id)
            // Each click starts one activity, and they are read back in order.
            val i = next()
            assertEquals(WebViewActivity::class.java.name, i.component!!.className)
            assertEquals("https://downloads.example/download/$url.htm", i.getStringExtra("url"))
        }
        // By now the second collect, made on page 2, must have been stored too.
        wait { collectedVideos().size == 2 }
        click(u, R.id.user_collect)
        // The intent that the collect entry started, built into a real activity.
        val c = Robolectric.buildActivity(CollectVideoActivity::class.java, next()).setup().also { acts += it }.get()
        val f = c.supportFragmentManager.findFragmentById(R.id.collect_content)!!
        val p = page(f, 0)
        // A collected video opens marked as collected and plays.
        wait { text(p, R.id.collect_text) == "已收藏" && playing(p) }
        // The list's own spinner, beside the pages' ones
        val spinner = (f.requireView() as ViewGroup).run { (0 until childCount).map(::getChildAt).first { it.id == R.id.loading_view } }
        assertNotEquals(View.VISIBLE, spinner.visibility)
        // To the last one and back: the handed list stays, and no page is asked for.
        val n = count("call/videos")
        select(f, 1)
        pager(f).setCurrentItem(0, true).also { idle(500) }
        settle()
        assertEquals(n, count("call/videos"))
        // The video collected last comes first: page 2's video, then page 0's.
        assertEquals(listOf("风景 3", "风景 1"), videos(f).map { it.title })
        assertEquals("风景 3", text(page(f, 0), R.id.text_title))
    }
}
