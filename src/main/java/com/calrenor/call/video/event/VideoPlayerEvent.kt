package com.calrenor.call.video.event

/**
 * target is the index of the page a play event is meant for; pause events go to every page.
 */
class VideoPlayerEvent(val type: Int, val target: Int = -1) {
    /**
     * A target of -1, the default, names no page.
     */
    companion object {
        const val TYPE_PAUSE = 0
        const val TYPE_ERROR = 1
        const val TYPE_PLAY = 3
    }
}
