/*
 * Builds one shared Retrofit instance whose OkHttp client adds auth and identity headers to every
 * request, logs the request and times it with a RequestMonitor. getInstance lazily creates the
 * singleton through the double-checked getter on mInstance. Construction runs initRetrofit, so
 * create() works as soon as the instance exists. Each request passes through CallInterceptor,
 * which adds headers, logs the headers with the token masked, and logs POST bodies. It then
 * proceeds with the call and has the monitor record the end before returning the response or
 * rethrowing the caught exception. Responses are converted with Gson, and calls can be exposed as
 * RxJava2 types.
 */
package com.calrenor.call.protocol

import com.apollo.log.ALog
import com.calrenor.core.net.base.RequestMonitor
import com.calrenor.core.net.umk.TokenManager
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class CallRetrofitUtils private constructor() {
    companion object {
        const val TAG = "CallRetrofitUtils"

        @Volatile
        private var mInstance: CallRetrofitUtils? = null
            get() {
                if (field == null) {
                    synchronized(CallRetrofitUtils::class.java) {
                        if (field == null) {
                            field = CallRetrofitUtils()
                        }
                    }
                }
                return field
            }


        /**
         * Applied, in seconds, to the connect, read and write timeouts alike.
         */
        private const val TIMEOUT = 30
        /**
         * Read once when the companion is initialised. The calrenor.host system property overrides
         * the default base URL.
         */
        private var BASE_URL = System.getProperty("calrenor.host", "https://api.call.example")
        private val UTF8 = Charset.forName("UTF-8")

        /**
         *  单例RetrofitUtils 实例
         */
        @JvmStatic
        fun getInstance(): CallRetrofitUtils = mInstance!!
    }

    /**
     * Set only by initRetrofit during construction, which is why create() can dereference it with
     * !!.
     */
    private var mRetrofit: Retrofit? = null

    init {
        initRetrofit()
    }

    private fun initRetrofit() {
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .addInterceptor(CallInterceptor())
            .build()
        mRetrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    class CallInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response? {
            ALog.d(TAG, "[视频列表] [请求↑↑]: 开始请求")
            val originalRequest = chain.request()
            // The existing headers are copied first and the extra ones appended with addHeader. A
            // header the request already carries therefore ends up with two values rather than
            // being replaced.
            val builder = originalRequest.newBuilder()
                .headers(originalRequest.headers())
                .addHeader("Authorization", TokenManager.getToken())
                .addHeader("UserId", TokenManager.getUserId())
                .addHeader("Appkey", "YOUR_APP_KEY")
                .addHeader("user-agent", System.getProperty("http.agent"))

            val body = originalRequest.body()
            if (body != null) {
                // The body is re-attached under the request's own method (POST, PUT, PATCH...).
                builder.method(originalRequest.method(), body)
            }
            builder.url(originalRequest.url())
            // The URL is rebuilt unchanged from the original. The request built here is the one
            // that gets logged, timed and sent.
            val updateRequest = builder.url(originalRequest.url().newBuilder().build()).build()
            ALog.d(TAG, "[视频列表] [请求↑↑]: url:${originalRequest.url()}")
            val headers = updateRequest.headers()
            // names() yields each distinct name once and headers[name] returns the last value for
            // that name, so a repeated header is logged with a single value.
            val names: Set<String> = headers.names()
            val sbHeader = StringBuilder()
            for (name in names) {
                // 不在日志中输出令牌
                val value = if ("Authorization".equals(name, ignoreCase = true)) "***" else headers[name]
                sbHeader.append("$name:$value, ")
            }
            ALog.d(TAG, "[视频列表] [请求↑↑]: [参数===>]: [Header]: $sbHeader")
            // Only POST bodies are logged. Form bodies are printed as encoded name=value pairs,
            // and any other body is serialised into a buffer.
            if (updateRequest.method() == "POST") {
                if (updateRequest.body() is FormBody) {
                    val sb = StringBuilder()
                    val body = updateRequest.body() as FormBody
                    for (i in 0 until body.size()) {
                        sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + "&")
                    }
                    // Drops the trailing '&'. For example, fields a=1 and b=2 build "a=1&b=2&" and
                    // are logged as "a=1&b=2". An empty form leaves the builder empty and skips
                    // the delete.
                    if (sb.isNotEmpty()) {
                        sb.delete(sb.length - 1, sb.length)
                    }
                    ALog.d(TAG, "request body:$sb")
                } else {
                    val requestBody: RequestBody? = updateRequest.body()
                    if (requestBody != null) {
                        // The body is written into a local Buffer so its text can be read for the
                        // log.
                        val buffer = Buffer()
                        requestBody.writeTo(buffer)
                        var charset: Charset = UTF8
                        val contentType: MediaType? = requestBody.contentType()
                        // The body is logged only when a content type is set. Its charset falls
                        // back to UTF-8 when the type names none.
                        if (contentType != null) {
                            charset = contentType.charset(UTF8)!!
                            val bodyString: String = buffer.readString(charset)
                            ALog.d(
                                TAG,
                                "[视频列表] [请求↑↑]: [参数===>]:[ContentType]:$contentType\tbody:$bodyString"
                            )
                        }
                    }
                }
            }
            // Started just before proceeding, so the measured span covers the downstream call.
            val monitor = RequestMonitor()
            monitor.start()
            var response: Response?
            var error: Exception? = null
            try {
                // A failed call is logged and kept rather than rethrown at once, so the monitor
                // below still records the attempt.
                response = chain.proceed(updateRequest)
            } catch (e: Exception) {
                ALog.e(TAG, e)
                response = null
                error = e
            }

            // Reached on both success and failure. On failure the monitor receives a null
            // response, and it is keyed by the original request's URL.
            monitor.end(
                originalRequest.url().toString(),
                response,
                TAG,
                "[视频列表] [响应↓↓]:"
            )
            if (response == null) {
                ALog.e(TAG, "request error")
                // The caller gets the call's own error (a timeout, a lost connection).
                throw error!!
            }
            return response

        }
    }

    /**
     * Delegates to Retrofit to build an implementation of the given service interface against the
     * base URL.
     */
    fun <T> create(clazz: Class<T>): T {
        return mRetrofit!!.create(clazz)
    }
}
