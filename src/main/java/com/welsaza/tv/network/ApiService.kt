/*
 * Declares one Retrofit suspend call per provider that checks device status, each sending a
 * session_id query and returning that provider's response type.
 */
package com.welsaza.tv.network

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {
    @GET("https://www.service.example/api/premiumize/device/status")
    suspend fun checkPremiumizeStatus(@Query("session_id") sessionId: String): PremiumizeStatusResponse


    @GET("https://www.service.example/api/realdebrid/device/status")
    suspend fun checkRealdebridStatus(@Query("session_id") sessionId: String): RealdebridStatusResponse


    @GET("https://www.service.example/api/torbox/device/status")
    suspend fun checkTorboxStatus(@Query("session_id") sessionId: String): TorboxStatusResponse


    @GET("https://www.service.example/api/check-status-google-drive")
    suspend fun checkGoogleDriveStatus(@Query("session_id") sessionId: String): GoogleDriveStatusResponse


    @GET("https://www.service.example/api/check-status-alldebrid")
    suspend fun checkAlldebridStatus(@Query("session_id") sessionId: String): AlldebridStatusResponse

}
