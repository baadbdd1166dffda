package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/** TMDB external IDs of a TV show, used to resolve its IMDb ID */
data class TvExternalIdsResponse(
    @SerializedName("imdb_id") val imdbId: String?,
    @SerializedName("tvdb_id") val tvdbId: Int?
)
