/*
 * Declares Retrofit suspend calls for account info, magnet status, magnet file trees, saved links
 * and link unlocking. Every call sends agent and apikey as query parameters and returns the shared
 * response envelope, so callers should check isSuccess before reading data.
 */
package com.welsaza.tv.network

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AlldebridApi {

    @GET("v4/user")
    suspend fun getUser(
        @Query("agent") agent: String,
        @Query("apikey") apiKey: String
    ): AlldebridResponse<AlldebridUserWrapper>

    /**
     * When id is null, Retrofit leaves it out of the query.
     */
    @POST("v4.1/magnet/status")
    suspend fun getMagnets(
        @Query("agent") agent: String,
        @Query("apikey") apiKey: String,
        @Query("id") id: Long? = null
    ): AlldebridResponse<AlldebridMagnetsWrapper>

    /**
     * Retrofit repeats the id[] parameter once for each element of ids.
     */
    @POST("v4/magnet/files")
    suspend fun getMagnetFiles(
        @Query("agent") agent: String,
        @Query("apikey") apiKey: String,
        @Query("id[]") ids: List<Long>
    ): AlldebridResponse<AlldebridMagnetFilesWrapper>

    @GET("v4/user/links")
    suspend fun getSavedLinks(
        @Query("agent") agent: String,
        @Query("apikey") apiKey: String
    ): AlldebridResponse<AlldebridSavedLinksWrapper>

    @POST("v4/link/unlock")
    suspend fun unlockLink(
        @Query("agent") agent: String,
        @Query("apikey") apiKey: String,
        @Query("link") link: String
    ): AlldebridResponse<AlldebridUnlockedLinkWrapper>
}
