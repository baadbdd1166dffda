/*
 * One role of an aggregate cast member, with the number of episodes it covers.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class TmdbAggregateRole(
    val character: String?,
    @SerializedName("episode_count") val episodeCount: Int?
)
