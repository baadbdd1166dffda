/*
 * Groups release entries under a country code read from the iso_3166_1 key.
 */
package com.welsaza.tv.data.model

import com.google.gson.annotations.SerializedName

data class ReleaseDateResult(@SerializedName("iso_3166_1") val country: String, @SerializedName("release_dates") val releaseDates: List<ReleaseDate>)
