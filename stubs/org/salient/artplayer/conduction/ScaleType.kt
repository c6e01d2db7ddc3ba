// Stand-in for org.salient.artplayer (the video player, not served): how the video fills its view.
package org.salient.artplayer.conduction

enum class ScaleType {
    SCALE_CENTER_CROP
}
