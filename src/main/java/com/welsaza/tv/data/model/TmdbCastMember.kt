package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * order is TMDB's billing position, 0 first.
 */
data class TmdbCastMember(
    val id: Int,
    val name: String?,
    val character: String?,
    @SerializedName("profile_path") val profilePath: String?,
    val order: Int? = null
)
