/*
 * Retrofit interface for Trakt covering device-code sign-in, token refresh, user settings, synced
 * progress and watch history, and scrobbling. Sign-in starts with requestDeviceCode, whose device
 * code is then sent through repeated pollDeviceToken calls until a token comes back; refreshToken
 * renews that token later. Each account-level call takes the complete Authorization header value
 * from its caller, so the caller must format it. Every method is a suspend function and must be
 * called from a coroutine.
 */
package com.welsaza.tv.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface TraktApi {

    // ── Device Auth Flow ──────────────────────────────────────────────────────
    @POST("oauth/device/code")
    suspend fun requestDeviceCode(
        @Body body: TraktDeviceCodeRequest,
    ): TraktDeviceCodeResponse

    /**
     * Wrapped in Response so that non-2xx replies come back as values carrying their status code,
     * rather than throwing HttpException as requestDeviceCode would.
     */
    @POST("oauth/device/token")
    suspend fun pollDeviceToken(
        @Body body: TraktDeviceTokenRequest,
    ): Response<TraktTokenResponse>

    // ── Token Refresh ─────────────────────────────────────────────────────────
    @POST("oauth/token")
    suspend fun refreshToken(
        @Body body: TraktRefreshTokenRequest,
    ): TraktTokenResponse

    // ── User Settings ─────────────────────────────────────────────────────────
    @GET("users/settings")
    suspend fun getUserSettings(
        @Header("Authorization") auth: String,
    ): TraktUserSettings

    // ── Sync: playback progress and watched history ───────────────────────────
    @GET("sync/playback/movies")
    suspend fun getPlaybackMovies(
        @Header("Authorization") auth: String,
    ): List<TraktPlaybackMovie>

    @GET("sync/playback/episodes")
    suspend fun getPlaybackEpisodes(
        @Header("Authorization") auth: String,
    ): List<TraktPlaybackEpisode>

    @GET("sync/watched/movies")
    suspend fun getWatchedMovies(
        @Header("Authorization") auth: String,
    ): List<TraktWatchedMovie>

    @GET("sync/watched/shows")
    suspend fun getWatchedShows(
        @Header("Authorization") auth: String,
    ): List<TraktWatchedShow>

    // ── Trakt Scrobble ────────────────────────────────────────────────────────
    @POST("scrobble/start")
    suspend fun scrobbleStart(
        @Header("Authorization") auth: String,
        @Body body: TraktScrobbleRequest,
    ): Response<TraktScrobbleResponse>

    /**
     * Like start and stop, this returns a Response, so the caller checks the HTTP status instead
     * of catching an exception.
     */
    @POST("scrobble/pause")
    suspend fun scrobblePause(
        @Header("Authorization") auth: String,
        @Body body: TraktScrobbleRequest,
    ): Response<TraktScrobbleResponse>

    @POST("scrobble/stop")
    suspend fun scrobbleStop(
        @Header("Authorization") auth: String,
        @Body body: TraktScrobbleRequest,
    ): Response<TraktScrobbleResponse>
}
