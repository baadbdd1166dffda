/*
 * Holds one country's rating, mapped by Gson from the iso_3166_1 and rating keys.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class ContentRatingResult(
    @SerializedName("iso_3166_1") val country: String,
    @SerializedName("rating") val rating: String
)
