// Stand-in for org.salient.artplayer's SystemMediaPlayer (the video player, not served):
// android.media.MediaPlayer with its state changes posted to playerStateLD: reset gives IDLE, a data
// source INITIALIZED, prepare PREPARING then PREPARED, start STARTED, pause PAUSED, stop STOPPED,
// release END and a player error ERROR. A start asked for before PREPARED plays once prepared.
package org.salient.artplayer.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.Surface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.salient.artplayer.conduction.PlayerState
import java.io.IOException

class SystemMediaPlayer {
    private val impl = MediaPlayer()
    private var playWhenReady = false

    // Read both as playerStateLD and as getPlayerStateLD(); renamed on the JVM, where they would clash.
    @get:JvmName("playerStateProperty")
    val playerStateLD = MutableLiveData<PlayerState>()

    /** Where the video is drawn; applied with each data source. */
    var surface: Surface? = null
        set(value) {
            field = value
            if (state != PlayerState.END) impl.setSurface(value)
        }

    var onVideoSizeChanged: ((Int, Int) -> Unit)? = null

    val state: PlayerState?
        get() = playerStateLD.value

    val currentPosition: Long
        get() = if (isReady()) impl.currentPosition.toLong() else 0

    val duration: Long
        get() = if (isReady()) impl.duration.toLong() else 0

    init {
        impl.setOnPreparedListener {
            playerStateLD.value = PlayerState.PREPARED
            if (playWhenReady) start()
        }
        impl.setOnErrorListener { _, _, _ ->
            playerStateLD.value = PlayerState.ERROR
            true
        }
        impl.setOnVideoSizeChangedListener { _, width, height -> onVideoSizeChanged?.invoke(width, height) }
    }

    fun getPlayerStateLD(): LiveData<PlayerState> = playerStateLD

    fun reset() {
        impl.reset()
        playerStateLD.value = PlayerState.IDLE
    }

    fun setLooping(looping: Boolean) {
        impl.isLooping = looping
    }

    fun setDataSource(context: Context, uri: Uri) {
        try {
            impl.setDataSource(context, uri)
            impl.setSurface(surface)
            playerStateLD.value = PlayerState.INITIALIZED
        } catch (e: IOException) {
            playerStateLD.value = PlayerState.ERROR
        }
    }

    fun prepare() {
        playerStateLD.value = PlayerState.PREPARING
        impl.prepareAsync()
    }

    fun start() {
        playWhenReady = true
        if (state == PlayerState.PREPARED || state == PlayerState.PAUSED) {
            impl.start()
            playerStateLD.value = PlayerState.STARTED
        }
    }

    fun pause() {
        playWhenReady = false
        if (state == PlayerState.STARTED) {
            impl.pause()
            playerStateLD.value = PlayerState.PAUSED
        }
    }

    fun stop() {
        playWhenReady = false
        if (isReady()) {
            impl.stop()
            playerStateLD.value = PlayerState.STOPPED
        }
    }

    fun release() {
        impl.release()
        playerStateLD.value = PlayerState.END
    }

    fun seekTo(position: Long) {
        if (isReady()) impl.seekTo(position.toInt())
    }

    /** 0 mutes, 1 is full volume. */
    fun setVolume(volume: Int) {
        if (state != PlayerState.ERROR && state != PlayerState.END) impl.setVolume(volume.toFloat(), volume.toFloat())
    }

    fun isPlaying(): Boolean = state == PlayerState.STARTED

    private fun isReady() = state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED
}
