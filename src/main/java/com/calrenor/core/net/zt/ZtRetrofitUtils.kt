/*
 * Builds a single, lazily created Retrofit instance for the ZConfig.ztHost() base URL, with Gson
 * conversion, RxJava2 call adapters and 30-second timeouts. Callers reach it through getInstance()
 * and turn API interfaces into implementations with create(). Every request passes through
 * ZInterceptor. The interceptor adds a Basic Authorization header and the http.agent user agent,
 * and uses the tag header to label log lines before dropping it. It then logs the headers and POST
 * bodies, times the call with RequestMonitor, and returns the response or rethrows the call's
 * exception.
 */
package com.calrenor.core.net.zt

import com.apollo.log.ALog
import com.calrenor.core.net.base.RequestMonitor
import com.calrenor.core.net.zt.encode.Base64
import com.calrenor.shell.ZConfig
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so instances come only from getInstance() in the companion object.
 */
class ZtRetrofitUtils private constructor() {

    private var mRetrofit: Retrofit? = null

    init {
        initRetrofit()
    }

    private fun initRetrofit() {
        val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
            //添加自定义log拦截器
            .addInterceptor(ZInterceptor())
            .build()

        mRetrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
    }

     /**
      * mRetrofit is set by initRetrofit() from the init block, so the !! holds for any constructed
      * instance; Retrofit builds a proxy for the given interface type.
      */
     fun <T> create(clazz: Class<T>): T {
        return mRetrofit!!.create(clazz)
    }

    /**
     * 自定义log拦截器
     */
    class ZInterceptor : Interceptor {

        @kotlin.jvm.Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response? {
            val request = chain.request()

            val headers = request.headers()
            // The tag header says which API the request is for; its value is looked up in
            // ZtApi.ApiTag.tag, and the result only labels the log lines.
            val tag = headers["tag"]
            val apiTag = ZtApi.ApiTag.tag[tag]
            ALog.d(
                TAG, "[中台] [" + apiTag + "] [请求↑↑]: "
                        + "开始请求 " + request.url()
            )
            val builder = request.newBuilder()



            val  userName = "YOUR_CLIENT_ID";
            val password = "YOUR_CLIENT_SECRET";
            val credentials: String =  userName + ":" + password;
            // The id and secret are joined as id:secret, turned into UTF-8 bytes and Base64
            // encoded, which gives the value of the HTTP Basic scheme.
            val base64EncodedCredentials: ByteArray =
                Base64.getEncoder().encode(credentials.toByteArray(Charset.forName("UTF-8")));
            val authorization = "Basic " + String(base64EncodedCredentials, Charsets.UTF_8);

            //add common headers
            builder.headers(headers)
                .addHeader("Authorization", authorization)
                .addHeader("user-agent", System.getProperty("http.agent"))
                .removeHeader("Tag")


            // A non-null body is re-attached under the request's own method.
            if (request.body() != null) {
                builder.method(request.method(), request.body()!!)
            }

            builder.url(request.url())

            // Rebuilding the URL from its own builder yields the same URL. build is the exact
            // request that is logged and sent, and the Tag header is already gone from it because
            // OkHttp matches header names without regard to case.
            val build = builder.url(request.url().newBuilder().build()).build()
            val sentHeaders = build.headers()
            val stringBuilder = StringBuilder()

            sentHeaders.names().forEach {
                // credentials are not written to the log
                val value = if ("Authorization".equals(it, ignoreCase = true)) "******" else sentHeaders[it]
                // For a name with several values, the get operator returns only the last one, so
                // the log can show fewer values than are actually sent.
                stringBuilder.append("$it:$value, ")
            }

            ALog.d(TAG, "[中台] [" + apiTag + "] [请求↑↑]: [参数===>]:[Header]: " + stringBuilder)

            // Only POST bodies are logged. Form bodies are printed field by field; any other body
            // is copied into a buffer and printed only when it declares a content type.
            if ("POST" == build.method()) {
                if (build.body() is FormBody) {
                    val stringBuilder = StringBuilder()
                    val formBody: FormBody = build.body() as FormBody
                    for (i in 0 until formBody.size()) {
                        stringBuilder.append(
                            (formBody.encodedName(i)
                                    + "=" + formBody.encodedValue(i)) + ","
                        )
                    }
                    // Drops the trailing comma: fields a=1 and b=2 build a=1,b=2, which becomes
                    // a=1,b=2 without the final comma; an empty form leaves the builder empty and
                    // skips the delete.
                    if (stringBuilder.isNotEmpty()) {
                        stringBuilder.delete(stringBuilder.length - 1, stringBuilder.length)
                    }
                    ALog.d(
                        TAG,
                        "[中台] [" + apiTag + "] request body:" + stringBuilder
                    )
                } else if (build.body() != null) {
                    val requestBuffer = Buffer()
                    build.body()!!.writeTo(requestBuffer)
                    var charset = UTF8
                    val contentType = build.body()!!.contentType()
                    if (contentType != null) {
                        // Falls back to UTF-8 when the content type names no charset.
                        charset = contentType.charset(UTF8)
                        val requestString = requestBuffer.readString(charset!!)
                        ALog.d(
                            TAG, "[中台] [" + apiTag
                                    + "] [请求↑↑]: [参数===>]: [ContentType] : " + contentType + "\tbody:" + requestString
                        )
                    }
                }
            }

            var responseGot: Response? = null
            var error: Exception? = null
            val monitor = RequestMonitor()
            // The monitor is started before proceeding and ended after it whether the call
            // succeeded or not, so a failed call reaches end() with a null response.
            monitor.start()
            try {
                // A failed call is logged and kept rather than rethrown at once, so responseGot
                // stays null and the null branch below handles it.
                responseGot = chain.proceed(build)
            } catch (e: Exception) {
                ALog.e(
                    TAG,
                    e
                )
                error = e
            }
            val url = request.url().toString()
            monitor.end(
                url, responseGot, TAG,
                "[中台] [" + apiTag + "] [响应↓↓]:"
            )
            if (responseGot == null) {
                ALog.e(
                    TAG,
                    "[中台] [" + apiTag + "] 请求错误"
                )
                // Reaching this point means proceed threw, so error holds that exception and it is
                // rethrown to whoever called the chain.
                throw error!!
            }
            return responseGot
        }
    }

    companion object {
        const val TAG = "ZT"

        private const val TIMEOUT = 30

        @Volatile
        private var mInstance: ZtRetrofitUtils? = null

        /**
         * Read once, when the companion object is first initialized; a later change to
         * ZConfig.ztHost() does not reach the Retrofit that is already built.
         */
        private var BASE_URL = ZConfig.ztHost()

        private val UTF8 = Charset.forName("UTF-8")

        @JvmStatic
        fun getInstance(): ZtRetrofitUtils? {
            if (mInstance == null) {
                synchronized(ZtRetrofitUtils::class.java) {
                    if (mInstance == null) {
                        mInstance = ZtRetrofitUtils()
                    }
                }
            }
            return mInstance;
        }
    }

}
