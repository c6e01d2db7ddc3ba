package com.calrenor.call.video.protocol

import com.calrenor.call.protocol.CallApi
import com.calrenor.call.protocol.CallRetrofitUtils
import com.calrenor.call.protocol.IListener
import com.calrenor.call.video.model.VideoNetData
import com.calrenor.core.net.base.fetch

class VideoListProtocol {
    /**
     * page counts from 1, as CallApi.videos expects; pageSize is passed through as is.
     */
    fun query(categoryId: Long, pageSize: Int, page: Int, listener: IListener<VideoNetData>) {
        CallRetrofitUtils.getInstance().create(CallApi::class.java).videos(categoryId, pageSize, page)
            .fetch({ listener.onSuccess(it) }, { listener.onFailure(it) })
    }
}
