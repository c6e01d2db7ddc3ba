package com.calrenor.call

import android.os.Looper
import com.calrenor.stubserver.StubServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** What the device and the network would be for the app: the stub server and a playable media source. */
object TestHost {
    /** Starts the stub server once per JVM, unless "calrenor.host" already points at one. */
    fun start() {
        if (System.getProperty("calrenor.host") == null) {
            System.setProperty("calrenor.host", StubServer.start(0))
        }
        // Every video the stub serves plays for 10 s under Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(10_000, 0) }
    }

    /**
     * Runs the main looper until [done] holds, letting background requests finish; false after [ms].
     * With frames paused, each round moves the clock by a frame: a pending layout holds back every
     * message posted after it (a reply, say) until its frame runs.
     */
    fun waitFor(ms: Long = 20_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).run { if (ShadowChoreographer.isPaused()) idleFor(ShadowChoreographer.getFrameDelay()) else idle() }
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }
}
