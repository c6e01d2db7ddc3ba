package com.calrenor.core.net.base

import android.os.Handler
import android.os.Looper
import com.apollo.log.ALog
import kotlin.concurrent.thread
import retrofit2.Call

/**
 * The envelope of every answer of the ZT and call video servers: code 0 means success.
 */
class ApiResult<T>(val code: Int = -1, val msg: String? = null, val data: T? = null)

/**
 * Runs the call on a background thread and hands the answer's data (code 0) or a failure message
 * to the main thread.
 */
fun <T> Call<ApiResult<T>>.fetch(onSuccess: (T?) -> Unit, onFailure: (String?) -> Unit) {
    /**
     * A daemon thread, so a request still in flight never holds the process open.
     */
    thread(isDaemon = true) {
        val result = try {
            execute().body()
        } catch (e: Exception) {
            ALog.e("ApiResult", e)
            null
        }
        Handler(Looper.getMainLooper()).post {
            // This always runs on the main thread. A thrown exception, an empty body and a nonzero
            // code all end in onFailure.
            if (result?.code == 0) onSuccess(result.data) else onFailure(result?.msg ?: "网络请求失败")
        }
    }
}
