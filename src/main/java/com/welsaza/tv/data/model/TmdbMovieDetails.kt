package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * releaseDates and credits are only present when asked for with append_to_response.
 */
data class TmdbMovieDetails(
    val id: Int,
    val title: String?,
    @SerializedName("original_title") val originalTitle: String?,
    val overview: String?,
    val tagline: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("runtime") val runtimeMinutes: Int?,
    @SerializedName("vote_average") val voteAverage: Float?,
    @SerializedName("vote_count") val voteCount: Int?,
    val genres: List<TmdbGenre>?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("belongs_to_collection") val belongsToCollection: TmdbCollectionDetails?,
    @SerializedName("release_dates") val releaseDates: ReleaseDatesResponse?,
    val credits: TmdbCredits?
)
