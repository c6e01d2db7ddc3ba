/*
 * Carries a preview video state code, with pause, error and play constants.
 */
package com.calrenor.call.setup.event

class PreviewVideoEvent(val type: Int) {
    companion object {
        val TYPE_PAUSE = 0
        val TYPE_ERROR = 1
        val TYPE_PLAY = 3
    }
}
