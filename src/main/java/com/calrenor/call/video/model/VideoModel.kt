package com.calrenor.call.video.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One video as the server sends it. lockStatus 1 means it must be unlocked before it plays.
 */
open class VideoModel() : Parcelable {
    var vid: String = ""
    var visitUrl: String? = null
    var movUrl: String? = null
    var authorName: String? = null
    var title: String? = null
    var remark: String? = null
    var lockStatus: Int = 0
    var likeCount: Int = 0
    var collectCount: Int = 0

    /**
     * Fields are read in the exact order writeToParcel writes them; change both together.
     */
    protected constructor(parcel: Parcel) : this() {
        // A null vid reads back as the empty string.
        vid = parcel.readString() ?: ""
        visitUrl = parcel.readString()
        movUrl = parcel.readString()
        authorName = parcel.readString()
        title = parcel.readString()
        remark = parcel.readString()
        lockStatus = parcel.readInt()
        likeCount = parcel.readInt()
        collectCount = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vid)
        parcel.writeString(visitUrl)
        parcel.writeString(movUrl)
        parcel.writeString(authorName)
        parcel.writeString(title)
        parcel.writeString(remark)
        parcel.writeInt(lockStatus)
        parcel.writeInt(likeCount)
        parcel.writeInt(collectCount)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoModel> {
            // Always builds a plain VideoModel; a subclass needs its own CREATOR to come back as
            // itself.
            override fun createFromParcel(parcel: Parcel) = VideoModel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<VideoModel>(size)
        }
    }
}
