package com.calrenor.call.video.event

/**
 * The video at index became the selected page of the list fragment whose id is fragmentId.
 */
class VideoChangeEvent(val index: Int, val fragmentId: Long)
