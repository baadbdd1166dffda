/*
 * Only status lacks a default; the API key, refresh token, client credentials and expiresIn all
 * default to null.
 */
package com.welsaza.tv.network

data class RealdebridStatusResponse(
    val status: String,
    val message: String? = null,
    val apiKey: String? = null,
    val refreshToken: String? = null,
    val clientId: String? = null,
    val clientSecret: String? = null,
    val expiresIn: Long? = null
)
