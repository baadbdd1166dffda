package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * expiresIn is in seconds.
 */
data class RealdebridTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String?,
    @SerializedName("expires_in") val expiresIn: Long
)
