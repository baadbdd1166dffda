package com.welsaza.tv.network

import com.welsaza.tv.data.model.OpenSubtitlesDownloadRequest
import com.welsaza.tv.data.model.OpenSubtitlesDownloadResponse
import com.welsaza.tv.data.model.OpenSubtitlesSearchResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * OpenSubtitles REST API, relative to https://api.opensubtitles.com/api/v1/. The service wants
 * the Api-Key and User-Agent headers on every call. type is "movie" or "episode"; a null value
 * is left out of the query.
 */
interface OpenSubtitlesApi {
    @GET("subtitles")
    suspend fun searchSubtitles(
        @Query("tmdb_id") tmdbId: Int?,
        @Query("imdb_id") imdbId: Int?,
        @Query("type") type: String,
        @Query("season_number") season: Int?,
        @Query("episode_number") episode: Int?,
        @Query("query") query: String? = null,
        @Query("year") year: Int? = null
    ): OpenSubtitlesSearchResponse

    @POST("download")
    suspend fun requestDownload(
        @Body body: OpenSubtitlesDownloadRequest
    ): OpenSubtitlesDownloadResponse
}
