package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A TV show as TMDB lists it in search results.
 */
data class TmdbShowResult(
    val id: Int,
    val name: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("poster_path") val posterPath: String?
)
