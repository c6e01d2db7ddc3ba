package com.calrenor.call.video

import com.calrenor.call.AppTest
import com.calrenor.call.R
import com.calrenor.call.protocol.CallApi
import com.calrenor.call.protocol.CallRetrofitUtils
import com.calrenor.core.net.zt.ZtApi
import com.calrenor.core.net.zt.ZtRetrofitUtils
import java.io.IOException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoFeedTest : AppTest() {
    @Test
    fun feedShowsFirstPageAndLoadsNextAtLast() {
        val l = list(start(), 0)
        // The first page holds 10 videos.
        wait { videos(l).size == 10 }
        assertEquals("风景 1", text(page(l, 0), R.id.text_title))
        // Selecting the last loaded item, index 9, fetches the next page.
        select(l, 9)
        wait { videos(l).size == 20 }
        assertEquals("v1011", videos(l)[10].vid)
    }

    @Test
    fun lastPositionRestoredAndEmptyPageEndsPaging() {
        var l = list(start(), 0)
        wait { videos(l).size == 10 }
        select(l, 9)
        wait { videos(l).size == 20 }
        select(l, 12)
        val a = start()
        l = list(a, 0)
        // A new start returns to the last selected position.
        wait { pager(l).currentItem == 12 }
        assertEquals("v1013", videos(l)[12].vid)
        cat(a, 1)
        l = list(a, 1)
        // A page of 4 is short of the 10 asked for.
        wait { videos(l).size == 4 }
        settle()
        val n = count("call/videos")
        settle()
        // No request between the two settles, so paging has stopped.
        assertEquals(n, count("call/videos"))
        assertEquals("劲舞 1", text(page(l, 0), R.id.text_title))
    }

    @Test
    fun emptyCategoryShowsEmptyTip() {
        val a = start()
        cat(a, 3)
        val l = list(a, 3)
        wait { shown(l, R.id.load_fail_layout) }
        assertEquals(l.getString(R.string.load_empty_video_tip), text(l, R.id.load_fail_text_tip))
        // An empty category shows the tip without the retry group.
        assertFalse(shown(l, R.id.load_fail_group))
    }

    @Test
    fun failureShowsRetryThenLaterFailureToasts() {
        down()
        val a = start()
        // Both tabs exist even while the network is down.
        assertEquals(2, pager(home(a), R.id.view_pager).adapter!!.itemCount)
        val l = list(a, 0)
        wait { shown(l, R.id.load_fail_group) }
        assertEquals(l.getString(R.string.load_fail_video_tip), text(l, R.id.load_fail_text_tip))
        up()
        click(l, R.id.load_fail_btn)
        wait { videos(l).size == 10 }
        assertFalse(shown(l, R.id.load_fail_layout))
        down()
        select(l, 9)
        // Once the list has videos, a failed next page only toasts.
        wait { toast() == "网络请求失败" }
        assertFalse(shown(l, R.id.load_fail_layout))
        // Both servers' calls fail with their own network error.
        assertThrows(IOException::class.java) { CallRetrofitUtils.getInstance().create(CallApi::class.java).categories().execute() }
        assertThrows(IOException::class.java) { ZtRetrofitUtils.getInstance()!!.create(ZtApi::class.java).upgrade(1).execute() }
    }
}
