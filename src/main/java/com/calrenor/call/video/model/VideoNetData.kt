package com.calrenor.call.video.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One page of a category's videos.
 */
class VideoNetData(var videos: List<Video>? = null) {

    /** A listed video; it is a VideoModel, so a page reads it back as one. */
    class Video : VideoModel {
        constructor() : super()

        /**
         * Reuses VideoModel's field order, so Video and VideoModel share one parcel layout.
         */
        private constructor(parcel: Parcel) : super(parcel)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Video> {
                override fun createFromParcel(parcel: Parcel) = Video(parcel)
                override fun newArray(size: Int) = arrayOfNulls<Video>(size)
            }
        }
    }
}
