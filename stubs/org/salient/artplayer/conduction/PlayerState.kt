// Stand-in for org.salient.artplayer (the video player, not served): the states of a player.
package org.salient.artplayer.conduction

enum class PlayerState {
    IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, ERROR, END
}
