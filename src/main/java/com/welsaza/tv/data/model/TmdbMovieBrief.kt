package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A movie as TMDB lists it in search results and collection parts.
 */
data class TmdbMovieBrief(
    val id: Int,
    val title: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("poster_path") val posterPath: String?
)
