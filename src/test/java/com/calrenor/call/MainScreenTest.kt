package com.calrenor.call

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
        val n = count("zt/upgrade")
        val a = start()
        fun on() = a.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(on() is HomeFragment)
        tab(a, 1)
        assertTrue(on() is KsVideoFragment)
        a.onBackPressed().also { idle() }
        assertTrue(on() is HomeFragment && !a.isFinishing)
        tab(a, 2)
        assertTrue(on() is UserFragment)
        EventBus.getDefault().post(ShowHomeTabEvent()).also { idle() }
        assertTrue(on() is HomeFragment)
        wait { count("zt/upgrade") == n + 1 }
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun myTabOpensAgreementsAndCollectedVideos() {
        val a = start()
        click(page(list(a, 0), 0), R.id.collect_btn)
        tab(a, 2)
        val u = a.supportFragmentManager.fragments.first { it is UserFragment }
        for ((id, url) in listOf(R.id.user_agreement to "userAgreement", R.id.user_privacy to "privacyAgreement")) {
            click(u, id)
            val i = next()
            assertEquals(WebViewActivity::class.java.name, i.component!!.className)
            assertEquals("https://downloads.example/download/$url.htm", i.getStringExtra("url"))
        }
        wait { collectedVideos().isNotEmpty() }
        click(u, R.id.user_collect)
        val c = Robolectric.buildActivity(CollectVideoActivity::class.java, next()).setup().also { acts += it }.get()
        val p = page(c.supportFragmentManager.findFragmentById(R.id.collect_content)!!, 0)
        wait { text(p, R.id.collect_text) == "已收藏" && playing(p) }
        assertEquals("风景 1", text(p, R.id.text_title))
    }
}
