package com.welsaza.tv.network

/**
 * Either id may be missing; Gson leaves a null one out of a request.
 */
data class TraktIds(
    val imdb: String? = null,
    val tmdb: Long? = null
)
