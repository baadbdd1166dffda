/*
 * Retrofit calls for a TorBox account: user info, paged lists of torrent, usenet and web
 * downloads, and per-file download links. Lists page by offset and limit rather than by page
 * number. For example, offset 50 with limit 50 asks for the second block of fifty. Every reply
 * comes wrapped in TorboxResponse.
 */
package com.welsaza.tv.network

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * TorBox API, relative to https://api.torbox.app/v1/api/. Each call takes the complete
 * Authorization header value; the download-link calls also carry the key as token, since the
 * link they return must work without a header.
 */
interface TorboxApi {
    @GET("user/me")
    suspend fun getUser(
        @Header("Authorization") authorization: String
    ): TorboxResponse<TorboxUser>

    /**
     * The three mylist calls share one shape, and each returns TorboxDownload items.
     */
    @GET("torrents/mylist")
    suspend fun getTorrents(
        @Header("Authorization") authorization: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): TorboxResponse<List<TorboxDownload>>

    @GET("usenet/mylist")
    suspend fun getUsenetDownloads(
        @Header("Authorization") authorization: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): TorboxResponse<List<TorboxDownload>>

    @GET("webdl/mylist")
    suspend fun getWebDownloads(
        @Header("Authorization") authorization: String,
        @Query("offset") offset: Int,
        @Query("limit") limit: Int
    ): TorboxResponse<List<TorboxDownload>>

    /**
     * The three requestdl calls differ only in path and in the name of the id parameter. Each
     * takes a file id from that download's files and returns the link as a String.
     */
    @GET("torrents/requestdl")
    suspend fun requestTorrentDownloadLink(
        @Header("Authorization") authorization: String,
        @Query("token") token: String,
        @Query("torrent_id") torrentId: Int,
        @Query("file_id") fileId: Int
    ): TorboxResponse<String>

    @GET("usenet/requestdl")
    suspend fun requestUsenetDownloadLink(
        @Header("Authorization") authorization: String,
        @Query("token") token: String,
        @Query("usenet_id") usenetId: Int,
        @Query("file_id") fileId: Int
    ): TorboxResponse<String>

    @GET("webdl/requestdl")
    suspend fun requestWebDownloadLink(
        @Header("Authorization") authorization: String,
        @Query("token") token: String,
        @Query("web_id") webId: Int,
        @Query("file_id") fileId: Int
    ): TorboxResponse<String>
}
