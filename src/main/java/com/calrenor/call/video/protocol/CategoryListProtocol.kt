package com.calrenor.call.video.protocol

import com.calrenor.call.home.model.CategoryList
import com.calrenor.call.protocol.CallApi
import com.calrenor.call.protocol.CallRetrofitUtils
import com.calrenor.call.protocol.IListener
import com.calrenor.core.net.base.fetch

class CategoryListProtocol {
    fun query(listener: IListener<CategoryList>) {
        // Both outcomes go straight to the listener; fetch decides which one runs.
        CallRetrofitUtils.getInstance().create(CallApi::class.java).categories()
            .fetch({ listener.onSuccess(it) }, { listener.onFailure(it) })
    }
}
