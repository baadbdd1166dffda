package com.welsaza.tv.network

/**
 * premium is the number of premium seconds left; expiration is an ISO 8601 date.
 */
data class RealdebridUser(
    val type: String,
    val premium: Int,
    val expiration: String
)
