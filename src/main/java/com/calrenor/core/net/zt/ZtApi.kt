package com.calrenor.core.net.zt

import com.calrenor.core.net.base.ApiResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The ZT server. Every request names its API in the "tag" header, which ZInterceptor logs and removes.
 */
interface ZtApi {
    /**
     * Form-encoded: deviceId and packageName go in the body as form fields.
     */
    @FormUrlEncoded
    @Headers("tag: login")
    @POST("zt/login")
    fun login(@Field("deviceId") deviceId: String, @Field("packageName") packageName: String): Call<ApiResult<LoginData>>

    @FormUrlEncoded
    @Headers("tag: activate")
    @POST("zt/activate")
    fun activate(@Field("uk") uk: String, @Field("eventType") eventType: Int): Call<ApiResult<Any>>

    @Headers("tag: upgrade")
    @GET("zt/upgrade")
    fun upgrade(@Query("versionCode") versionCode: Long): Call<ApiResult<UpgradeInfo>>

    /**
     * The defaults let a reply missing any field still parse; LoginHelper treats an empty token as
     * failure.
     */
    class LoginData(val token: String? = null, val userId: String? = null, val uk: String? = null)

    /**
     * A versionCode of 0 never beats the installed one, so a reply without it offers no upgrade.
     */
    class UpgradeInfo(val versionCode: Long = 0, val versionName: String? = null, val downloadUrl: String? = null)

    object ApiTag {
        // Readable names of the "tag" header values, for logs.
        val tag: Map<String, String> = mapOf("login" to "登录", "activate" to "激活上报", "upgrade" to "检查升级")
    }
}
