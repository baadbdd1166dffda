/*
 * A movie's logos, posters and backdrops; any of the three lists may be null.
 */
package com.welsaza.tv.data.model

data class TmdbMovieImagesResponse(
    val logos: List<TmdbImage>?,
    val posters: List<TmdbImage>?,
    val backdrops: List<TmdbImage>?
)
