/*
 * A show's logos, posters and backdrops as TmdbImageDetail lists, any of which may be null.
 */
package com.welsaza.tv.data.model

data class TmdbTvImagesResponse(
    val logos: List<TmdbImageDetail>?,
    val posters: List<TmdbImageDetail>?,
    val backdrops: List<TmdbImageDetail>?
)
