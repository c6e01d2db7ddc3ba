package com.calrenor.call.protocol

/**
 * The answer of one server request, delivered on the main thread.
 */
interface IListener<T> {
    /**
     * data may be null even on success.
     */
    fun onSuccess(data: T?)

    fun onFailure(msg: String?)
}
