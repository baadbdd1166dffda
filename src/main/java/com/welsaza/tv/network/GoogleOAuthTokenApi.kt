package com.welsaza.tv.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The absolute URL overrides the Retrofit base URL. It sends no Authorization header, only the
 * client credentials in the form body.
 */
interface GoogleOAuthTokenApi {
    @FormUrlEncoded
    @POST("https://oauth2.googleapis.com/token")
    suspend fun refresh(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): GoogleOAuthTokenResponse
}
