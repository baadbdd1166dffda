package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * contentRatings, images, credits and aggregateCredits are only present when asked for with
 * append_to_response. seasons lists the seasons without their episodes.
 */
data class TmdbShowDetails(
    val id: Int,
    val name: String?,
    @SerializedName("original_name") val originalName: String?,
    val overview: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("poster_path") val posterPath: String?,
    val status: String?,
    val genres: List<TmdbGenre>?,
    val networks: List<TmdbNetwork>?,
    @SerializedName("number_of_seasons") val numberOfSeasons: Int?,
    @SerializedName("number_of_episodes") val numberOfEpisodes: Int?,
    @SerializedName("episode_run_time") val episodeRunTime: List<Int>?,
    @SerializedName("content_ratings") val contentRatings: ContentRatingsResponse?,
    val images: TmdbTvImagesResponse?,
    val credits: TmdbCredits?,
    @SerializedName("aggregate_credits") val aggregateCredits: TmdbAggregateCredits?,
    val seasons: List<TmdbSeason>?
)
