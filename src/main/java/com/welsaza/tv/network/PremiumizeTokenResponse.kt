package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * refreshToken is only sent when the server rotates it; expiresIn is in seconds.
 */
data class PremiumizeTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Long? = null
)
