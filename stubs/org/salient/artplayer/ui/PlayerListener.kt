// Stand-in for org.salient.artplayer (the video player, not served): told of the playing progress.
package org.salient.artplayer.ui

open class PlayerListener {
    /** progress: position / duration, 0 to 1; position in ms. */
    open fun onPlayProgressChanged(progress: Float, position: Long) {}
}
