package com.calrenor.call.protocol

import com.calrenor.call.home.model.CategoryList
import com.calrenor.call.video.model.VideoNetData
import com.calrenor.core.net.base.ApiResult
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The call video server: categories, videos by category and page, play statistics, likes and collects.
 */
interface CallApi {
    /**
     * Paths are relative, so they resolve against the base URL of the Retrofit instance creating
     * this interface.
     */
    @GET("call/categories")
    fun categories(): Call<ApiResult<CategoryList>>

    /** page counts from 1. */
    @GET("call/videos")
    fun videos(@Query("categoryId") categoryId: Long, @Query("pageSize") pageSize: Int, @Query("page") page: Int): Call<ApiResult<VideoNetData>>

    /**
     * type is the event code listed on VideoStatisticsProtocol.normalStatistics.
     */
    @FormUrlEncoded
    @POST("call/statistics")
    fun statistics(@Field("vid") vid: String, @Field("type") type: Int): Call<ApiResult<Any>>

    /** status 1 sets, 0 cancels; type 0 is a like, 1 a collect. */
    @FormUrlEncoded
    @POST("call/like")
    fun like(@Field("vid") vid: String, @Field("status") status: Int, @Field("type") type: Int): Call<ApiResult<Any>>
}
