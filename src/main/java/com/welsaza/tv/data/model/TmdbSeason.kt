package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A season; episodes is only filled by the season details call, not in a show's season list.
 */
data class TmdbSeason(
    val name: String?,
    @SerializedName("season_number") val seasonNumber: Int,
    val episodes: List<TmdbEpisodeDetails>?
)
