package com.welsaza.tv.network

/**
 * Properties keep Google's snake_case names. refresh_token is only sent when Google rotates it.
 */
data class GoogleOAuthTokenResponse(
    val access_token: String?,
    val expires_in: Long?,
    val refresh_token: String?
)
