/*
 * Wraps the Gson-parsed results list of per-country content ratings.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class ContentRatingsResponse(
    @SerializedName("results") val results: List<ContentRatingResult>
)
