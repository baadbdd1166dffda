/*
 * Declares a Retrofit service of suspend calls for Premiumize account, item and folder endpoints,
 * each mapped by Gson to a data class. The caller passes the Authorization header value unchanged,
 * so any scheme prefix must already be in that string.
 */
package com.welsaza.tv.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PremiumizeApi {
    @GET("account/info")
    suspend fun getAccountInfo(
        @Header("Authorization") authorization: String
    ): PremiumizeAccountInfo

    @GET("item/listall")
    suspend fun listAllItems(
        @Header("Authorization") authorization: String
    ): PremiumizeListAllResponse

    // Returns contents of a folder. The id query is left out when folderId is null.
    @GET("folder/list")
    suspend fun listFolderContents(
        @Header("Authorization") authorization: String,
        @Query("id") folderId: String? = null
    ): PremiumizeFolderListResponse

    @GET("item/details")
    suspend fun getItemDetails(
        @Header("Authorization") authorization: String,
        @Query("id") itemId: String
    ): PremiumizeItemDetailsResponse

    /**
     * The absolute URL overrides the Retrofit base URL, and this call sends no Authorization
     * header. grant_type has a default, so callers supply only the client and refresh token
     * values.
     */
    @FormUrlEncoded
    @POST("https://www.premiumize.me/token")
    suspend fun refreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("refresh_token") refreshToken: String,
        @Field("grant_type") grantType: String = "refresh_token"
    ): PremiumizeTokenResponse
}
