package com.welsaza.tv.network

/**
 * Only status is required; the tokens and client credentials come with "success".
 */
data class GoogleDriveStatusResponse(
    val status: String,
    val message: String? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val clientId: String? = null,
    val clientSecret: String? = null
)
