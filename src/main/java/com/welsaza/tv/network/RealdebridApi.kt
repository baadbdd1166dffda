package com.welsaza.tv.network

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Real-Debrid REST API, relative to https://api.real-debrid.com/rest/1.0/. Every call except
 * refreshToken takes the complete Authorization header value ("Bearer <token>").
 */
interface RealdebridApi {
    @GET("user")
    suspend fun getUser(
        @Header("Authorization") authorization: String
    ): RealdebridUser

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

    @GET("downloads")
    suspend fun getDownloads(
        @Header("Authorization") authorization: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): List<RealdebridDownload>

    @FormUrlEncoded
    @POST("unrestrict/link")
    suspend fun unrestrictLink(
        @Header("Authorization") authorization: String,
        @Field("link") link: String
    ): UnrestrictedLink

    @DELETE("torrents/delete/{id}")
    suspend fun deleteTorrent(
        @Header("Authorization") authorization: String,
        @Path("id") id: String
    )

    /**
     * Real-Debrid's OAuth token endpoint lies outside the REST base, hence the absolute URL. The
     * refresh token goes in the code field under the device grant type.
     */
    @FormUrlEncoded
    @POST("https://api.real-debrid.com/oauth/v2/token")
    suspend fun refreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("code") refreshToken: String,
        @Field("grant_type") grantType: String = "http://oauth.net/grant_type/device/1.0"
    ): RealdebridTokenResponse
}
