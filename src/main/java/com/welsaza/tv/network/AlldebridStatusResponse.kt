/*
 * Holds a status-check result; status has no default, other fields default to null.
 */
package com.welsaza.tv.network

data class AlldebridStatusResponse(
    val status: String,
    val message: String? = null,
    val apiKey: String? = null,
    val expiresAt: Long? = null,
    val remainingTime: Long? = null
)
