package com.calrenor.call.video.protocol

import com.apollo.log.ALog
import com.calrenor.call.protocol.CallApi
import com.calrenor.call.protocol.CallRetrofitUtils
import com.calrenor.call.protocol.IListener
import com.calrenor.core.net.base.fetch

/**
 * Sends what the user does with a video to the call video server.
 */
object VideoStatisticsProtocol {
    private const val TAG = "VideoStatistics"

    /** type: 2 shown, 3 play started, 4 played 3 seconds, 5 played half, 6 played to the end. */
    fun normalStatistics(vid: String, type: Int) {
        // Success is ignored and a failure is only logged.
        CallRetrofitUtils.getInstance().create(CallApi::class.java).statistics(vid, type)
            .fetch({}, { ALog.e(TAG, "statistics $vid $type failed: $it") })
    }

    /** status 1 sets, 0 cancels; type 0 is a like, 1 a collect. */
    fun callLike(vid: String, status: Int, type: Int, callback: IListener<Any>?) {
        // A null callback drops the result.
        CallRetrofitUtils.getInstance().create(CallApi::class.java).like(vid, status, type)
            .fetch({ callback?.onSuccess(it) }, { callback?.onFailure(it) })
    }
}
