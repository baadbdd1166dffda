package com.welsaza.tv.network

/**
 * action is "start", "pause" or "scrobble".
 */
data class TraktScrobbleResponse(
    val action: String? = null,
    val progress: Float? = null
)
