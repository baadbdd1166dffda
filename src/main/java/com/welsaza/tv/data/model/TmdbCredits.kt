package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * Credits of a movie, show or episode; guestStars is only sent for an episode.
 */
data class TmdbCredits(
    val cast: List<TmdbCastMember>?,
    val crew: List<TmdbCrewMember>?,
    @SerializedName("guest_stars") val guestStars: List<TmdbCastMember>?
)
