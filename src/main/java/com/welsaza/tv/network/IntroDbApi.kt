/*
 * Retrofit interface with one suspend call that fetches segments for one episode.
 */
package com.welsaza.tv.network

import com.welsaza.tv.data.model.IntroDbResponseDto
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * IntroDB, relative to https://api.introdb.app/.
 */
interface IntroDbApi {
    /**
     * All three query values are non-null, so every request carries them.
     */
    @GET("segments")
    suspend fun getSegments(
        @Query("imdb_id") imdbId: String,
        @Query("season") season: Int,
        @Query("episode") episode: Int
    ): IntroDbResponseDto
}
