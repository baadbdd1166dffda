package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

/**
 * One title in a person's combined credits; mediaType is "movie" or "tv". A cast entry has
 * character and order, a crew entry job.
 */
data class TmdbPersonCreditEntry(
    val id: Int,
    @SerializedName("media_type") val mediaType: String?,
    val character: String?,
    val job: String?,
    val order: Int?
)
