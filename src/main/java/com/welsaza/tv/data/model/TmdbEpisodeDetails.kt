package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * An episode. The episode details call sends crew and guestStars at top level, and again inside
 * credits when append_to_response asks for them.
 */
data class TmdbEpisodeDetails(
    @SerializedName("episode_number") val episodeNumber: Int,
    val name: String?,
    val overview: String?,
    @SerializedName("air_date") val airDate: String?,
    @SerializedName("runtime") val runtimeMinutes: Int?,
    @SerializedName("still_path") val stillPath: String?,
    @SerializedName("vote_average") val voteAverage: Float?,
    val crew: List<TmdbCrewMember>?,
    @SerializedName("guest_stars") val guestStars: List<TmdbCastMember>?,
    val credits: TmdbCredits?
)
