package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * A show's cast member summed over all episodes, with one entry per role played.
 */
data class TmdbAggregateCastMember(
    val id: Int,
    val name: String?,
    @SerializedName("profile_path") val profilePath: String?,
    val roles: List<TmdbAggregateRole>?,
    val order: Int?
)
