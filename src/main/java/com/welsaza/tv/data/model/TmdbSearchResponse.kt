package com.welsaza.tv.data.model

/**
 * One page of a TMDB search; results come best match first.
 */
data class TmdbSearchResponse<T>(
    val results: List<T>
)
