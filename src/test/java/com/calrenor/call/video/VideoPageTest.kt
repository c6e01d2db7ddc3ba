package com.calrenor.call.video

import android.view.KeyEvent
import com.calrenor.call.AppTest
import com.calrenor.call.R
import com.calrenor.call.config.VideoConfig
import com.calrenor.call.setup.PreviewActivity
import com.calrenor.call.video.model.VideoNetData
import com.domestic.DomesticLib
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class VideoPageTest : AppTest() {
    @Test
    fun selectedPagePlaysReportsOnceAndOpensPreview() {
        // Statistics 4 to 6 must each be sent exactly once for the page.
        val stats = (4..6).map { "call/statistics:$it" }
        val once = stats.map { count(it) + 1 }
        val a = start()
        val l = list(a, 0)
        val p = page(l, 0)
        wait { playing(p) }
        assertFalse(playing(page(l, 1)))
        // Leaving the tab pauses the page, and coming back resumes it.
        tab(a, 2)
        assertFalse(playing(p))
        tab(a, 0)
        assertTrue(playing(p))
        idle(25_000)
        wait { stats.map(::count) == once }
        settle()
        // Still once after 25 s of play and a further settle.
        assertEquals(once, stats.map(::count))
        click(p, R.id.preview_btn)
        val i = next()
        assertEquals(PreviewActivity::class.java.name, i.component!!.className)
        assertEquals("v1001", i.getParcelableExtra<VideoNetData.Video>("KEY_DATA")!!.vid)
    }

    @Test
    fun failingVideoIsRetriedAtAPace() {
        var sets = 0
        // Counts each source set; every clip errors 1 ms in.
        ShadowMediaPlayer.setMediaInfoProvider { sets++; ShadowMediaPlayer.MediaInfo(10_000, 100).apply { scheduleErrorAtOffset(1, 1, 0) } }
        val l = list(start(), 0)
        wait { videos(l).size == 10 }
        val n = sets
        idle(3000)
        // 1 to 4 retries in 3 s: retried at a pace, not in a tight loop.
        assertTrue(sets - n in 1..4)
    }

    @Test
    fun lockedVideoUnlocksOnlyThroughRewardedAd() {
        var l = list(start(), 0)
        select(l, 1)
        val p = page(l, 1)
        assertTrue(shown(p, R.id.detail_lock_group))
        click(p, R.id.like_btn)
        // A locked page refuses likes until unlocked.
        assertEquals("请先观看广告解锁视频", toast())
        click(p, R.id.detail_lock_btn)
        // The rewarded ad fails by default, so the lock stays.
        assertEquals("解锁失败", toast())
        assertTrue(shown(p, R.id.detail_lock_group) && !playing(p))
        DomesticLib.getInstance().rewardAds = true
        click(p, R.id.detail_lock_btn)
        assertFalse(shown(p, R.id.detail_lock_group))
        wait { playing(p) }
        l = list(start(), 0)
        // The unlock outlasts a new start.
        assertFalse(shown(page(l, 1), R.id.detail_lock_group))
    }

    @Test
    fun likeAndCollectShownStoredAndSent() {
        val keys = listOf("like", "unlike", "collect")
        val n = keys.map(::count)
        var l = list(start(), 0)
        assertEquals("1.2w", text(page(l, 0), R.id.like_text))
        select(l, 2)
        var p = page(l, 2)
        wait { text(p, R.id.like_text) == "666" }
        click(p, R.id.like_btn)
        assertEquals("667", text(p, R.id.like_text))
        click(p, R.id.collect_btn)
        assertEquals("已收藏,在 【我的】 - \"我收藏的来电秀\" 查看", toast())
        // One like and one collect are sent; unlike is not.
        wait { keys.map(::count) == listOf(n[0] + 1, n[1], n[2] + 1) }
        l = list(start(), 0)
        select(l, 2)
        p = page(l, 2)
        wait { text(p, R.id.collect_text) == "已收藏" && p.isLike }
        click(p, R.id.like_btn)
        // Unliking shows the video's own count again.
        assertEquals("${videos(l)[2].likeCount}", text(p, R.id.like_text))
        wait { count("unlike") == n[1] + 1 }
    }

    @Test
    fun muteReachesEveryPageAndVolumeKeyUnmutes() {
        val a = start()
        val l = list(a, 0)
        select(l, 2)
        click(page(l, 2), R.id.sound_btn)
        assertTrue(VideoConfig.isCloseVolume)
        assertEquals(0, vol(page(l, 2)))
        select(l, 3)
        val p = page(l, 3)
        wait { playing(p) }
        assertEquals(0, vol(p))
        // Volume-up unmutes globally and the playing page follows.
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertFalse(VideoConfig.isCloseVolume)
        assertEquals(1, vol(p))
    }
}
