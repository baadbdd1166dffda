/*
 * Declares Retrofit suspend endpoints for a link-unrestricting service: converting a link, paging,
 * inspecting and deleting torrents, and listing downloads and the user account. Every call takes
 * the Authorization header value from the caller, so the token format is set outside this
 * interface.
 */
package com.welsaza.tv.data

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RealdebridApi {
    @POST("unrestrict/link")
    @FormUrlEncoded
    suspend fun unrestrictLink(
        @Header("Authorization") authorization: String,
        @Field("link") link: String
    ): UnrestrictedLink

    @GET("torrents")
    suspend fun getTorrents(
        @Header("Authorization") authorization: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<RealdebridTorrent>

    @GET("torrents/info/{id}")
    suspend fun getTorrentInfo(
        @Header("Authorization") authorization: String,
        @Path("id") id: String
    ): RealdebridTorrentInfo

    /**
     * No return type, so no response body is parsed.
     */
    @DELETE("torrents/delete/{id}")
    suspend fun deleteTorrent(
        @Header("Authorization") authorization: String,
        @Path("id") id: String
    )

    @GET("downloads")
    suspend fun getDownloads(
        @Header("Authorization") authorization: String
    ): List<RealdebridDownload>

    @GET("user")
    suspend fun getUser(
        @Header("Authorization") authorization: String
    ): RealdebridUser
}
