package com.welsaza.tv.network

import com.google.gson.annotations.SerializedName

/**
 * createdAt is epoch seconds and expiresIn seconds, so their sum is the expiry in epoch seconds.
 */
data class TraktTokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("expires_in") val expiresIn: Long,
    @SerializedName("created_at") val createdAt: Long
)
