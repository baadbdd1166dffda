package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * parts lists the collection's movies in TMDB's order. A movie's belongs_to_collection has the
 * same shape without parts.
 */
data class TmdbCollectionDetails(
    val id: Int,
    val name: String?,
    val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    val parts: List<TmdbMovieBrief>?
)
