// Stand-in for org.salient.artplayer's video view (the video player, not served): a TextureView
// showing a SystemMediaPlayer's video under a cover image. While attached it reports the progress
// to its PlayerListener every PROGRESS_MS as long as the video plays, and hides the cover then.
package org.salient.artplayer.ui

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import org.salient.artplayer.conduction.PlayerState
import org.salient.artplayer.conduction.ScaleType
import org.salient.artplayer.player.SystemMediaPlayer

class CallVideoView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    TextureView.SurfaceTextureListener {
    private val textureView = TextureView(context)
    private var surface: Surface? = null
    private var listener: PlayerListener? = null
    private var volume = 1
    private val progressTick = object : Runnable {
        override fun run() {
            val player = mediaPlayer
            if (player != null && player.isPlaying()) {
                cover.visibility = GONE
                val duration = player.duration
                if (duration > 0) listener?.onPlayProgressChanged(player.currentPosition.toFloat() / duration, player.currentPosition)
            }
            postDelayed(this, PROGRESS_MS)
        }
    }

    // Callers use both the property and the getter/setter forms; the properties are renamed on the
    // JVM, where the two would clash.
    @get:JvmName("coverProperty")
    val cover = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    @get:JvmName("scaleTypeProperty") @set:JvmName("scaleTypeProperty")
    var scaleType: ScaleType? = null

    @get:JvmName("mediaPlayerProperty") @set:JvmName("mediaPlayerProperty")
    var mediaPlayer: SystemMediaPlayer? = null
        set(value) {
            field = value
            value?.surface = surface
            value?.setVolume(volume)
            value?.onVideoSizeChanged = { width, height -> scaleVideo(width, height) }
        }

    init {
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getCover(): ImageView = cover

    fun setScaleType(type: ScaleType?) {
        scaleType = type
    }

    fun getMediaPlayer(): SystemMediaPlayer? = mediaPlayer

    fun setMediaPlayer(player: SystemMediaPlayer?) {
        mediaPlayer = player
    }

    fun setListener(playerListener: PlayerListener?) {
        listener = playerListener
    }

    fun reset() {
        mediaPlayer?.reset()
    }

    fun prepare() {
        mediaPlayer?.prepare()
    }

    fun start() {
        mediaPlayer?.start()
    }

    fun pause() {
        mediaPlayer?.pause()
    }

    fun stop() {
        mediaPlayer?.stop()
    }

    fun release() {
        mediaPlayer?.release()
    }

    fun seekTo(position: Long) {
        mediaPlayer?.seekTo(position)
    }

    fun replay() {
        seekTo(0)
        start()
    }

    /** 0 mutes, 1 is full volume; kept for a player set later. */
    fun setVolume(volume: Int) {
        this.volume = volume
        mediaPlayer?.setVolume(volume)
    }

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying() == true

    fun getCurrentPosition(): Long = mediaPlayer?.currentPosition ?: 0

    fun getPlayerState(): PlayerState? = mediaPlayer?.state

    fun getAudioManager() = Audio()

    inner class Audio {
        /** The volume set on this view: 0 muted, 1 on. */
        fun getVolume(): Int = volume
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post(progressTick)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(progressTick)
        super.onDetachedFromWindow()
    }

    // Centre crop: the video is scaled to cover the whole view, keeping its aspect ratio.
    private fun scaleVideo(videoWidth: Int, videoHeight: Int) {
        if (scaleType != ScaleType.SCALE_CENTER_CROP || videoWidth == 0 || videoHeight == 0 || width == 0 || height == 0) return
        val scale = maxOf(width.toFloat() / videoWidth, height.toFloat() / videoHeight)
        textureView.setTransform(Matrix().apply {
            setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f)
        })
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        mediaPlayer?.surface = surface
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        mediaPlayer?.surface = null
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    companion object {
        private const val PROGRESS_MS = 500L
    }
}
